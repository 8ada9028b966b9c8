/*
 * Wraps the transfer details form. It holds text fields for source document, supplier, owner,
 * department, employee and job, a clear button for five of them, an apply button, and two
 * LinearLayout sections for receipts and dispatches. inflate produces the root and hands it to
 * bind. bind checks all fourteen children in turn and builds the instance only when every one is
 * present, so no field is ever null. The binding stores references only; reading the fields and
 * wiring the buttons is left to the caller.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ActivityTransferDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button applyBtn;

  @NonNull
  public final Button clearDepartmentBtn;

  @NonNull
  public final Button clearEmployeeBtn;

  @NonNull
  public final Button clearJobBtn;

  @NonNull
  public final Button clearOwnerBtn;

  @NonNull
  public final Button clearSupplierBtn;

  @NonNull
  public final EditText departmentId;

  @NonNull
  public final LinearLayout dispatchesLayoutId;

  @NonNull
  public final EditText employeeId;

  @NonNull
  public final EditText jobId;

  @NonNull
  public final EditText ownerId;

  @NonNull
  public final LinearLayout receiptsLayoutId;

  @NonNull
  public final EditText sourceDocId;

  @NonNull
  public final EditText supplierId;

  private ActivityTransferDetailsBinding(@NonNull LinearLayout rootView, @NonNull Button applyBtn,
      @NonNull Button clearDepartmentBtn, @NonNull Button clearEmployeeBtn,
      @NonNull Button clearJobBtn, @NonNull Button clearOwnerBtn, @NonNull Button clearSupplierBtn,
      @NonNull EditText departmentId, @NonNull LinearLayout dispatchesLayoutId,
      @NonNull EditText employeeId, @NonNull EditText jobId, @NonNull EditText ownerId,
      @NonNull LinearLayout receiptsLayoutId, @NonNull EditText sourceDocId,
      @NonNull EditText supplierId) {
    this.rootView = rootView;
    this.applyBtn = applyBtn;
    this.clearDepartmentBtn = clearDepartmentBtn;
    this.clearEmployeeBtn = clearEmployeeBtn;
    this.clearJobBtn = clearJobBtn;
    this.clearOwnerBtn = clearOwnerBtn;
    this.clearSupplierBtn = clearSupplierBtn;
    this.departmentId = departmentId;
    this.dispatchesLayoutId = dispatchesLayoutId;
    this.employeeId = employeeId;
    this.jobId = jobId;
    this.ownerId = ownerId;
    this.receiptsLayoutId = receiptsLayoutId;
    this.sourceDocId = sourceDocId;
    this.supplierId = supplierId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransferDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the overload below with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransferDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the root's layout attributes resolve
    // against it while inflate still returns the root.
    View root = inflater.inflate(R.layout.activity_transfer_details, parent, false);
    if (attachToParent) {
      // attachToParent=true with a null parent would fail here, so the two arguments must agree.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransferDetailsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block, keeping its id for the error below.
    int id;
    missingId: {
      // The fourteen lookups run in the order of their field names, and the first one that is
      // absent stops the rest.
      id = R.id.apply_btn;
      Button applyBtn = ViewBindings.findChildViewById(rootView, id);
      if (applyBtn == null) {
        break missingId;
      }

      id = R.id.clear_department_btn;
      Button clearDepartmentBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearDepartmentBtn == null) {
        break missingId;
      }

      id = R.id.clear_employee_btn;
      Button clearEmployeeBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearEmployeeBtn == null) {
        break missingId;
      }

      id = R.id.clear_job_btn;
      Button clearJobBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearJobBtn == null) {
        break missingId;
      }

      id = R.id.clear_owner_btn;
      Button clearOwnerBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearOwnerBtn == null) {
        break missingId;
      }

      id = R.id.clear_supplier_btn;
      Button clearSupplierBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearSupplierBtn == null) {
        break missingId;
      }

      id = R.id.department_id;
      // Type comes from the declared variable: the view found under department_id is expected to
      // be an EditText.
      EditText departmentId = ViewBindings.findChildViewById(rootView, id);
      if (departmentId == null) {
        break missingId;
      }

      id = R.id.dispatches_layout_id;
      LinearLayout dispatchesLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (dispatchesLayoutId == null) {
        break missingId;
      }

      id = R.id.employee_id;
      EditText employeeId = ViewBindings.findChildViewById(rootView, id);
      if (employeeId == null) {
        break missingId;
      }

      id = R.id.job_id;
      EditText jobId = ViewBindings.findChildViewById(rootView, id);
      if (jobId == null) {
        break missingId;
      }

      id = R.id.owner_id;
      EditText ownerId = ViewBindings.findChildViewById(rootView, id);
      if (ownerId == null) {
        break missingId;
      }

      id = R.id.receipts_layout_id;
      LinearLayout receiptsLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (receiptsLayoutId == null) {
        break missingId;
      }

      id = R.id.source_doc_id;
      EditText sourceDocId = ViewBindings.findChildViewById(rootView, id);
      if (sourceDocId == null) {
        break missingId;
      }

      id = R.id.supplier_id;
      EditText supplierId = ViewBindings.findChildViewById(rootView, id);
      if (supplierId == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null; the root is cast to LinearLayout
      // last.
      return new ActivityTransferDetailsBinding((LinearLayout) rootView, applyBtn,
          clearDepartmentBtn, clearEmployeeBtn, clearJobBtn, clearOwnerBtn, clearSupplierBtn,
          departmentId, dispatchesLayoutId, employeeId, jobId, ownerId, receiptsLayoutId,
          sourceDocId, supplierId);
    }
    // Example: with apply_btn present but clear_department_btn absent, the second check breaks
    // out, so id names clear_department_btn and later views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

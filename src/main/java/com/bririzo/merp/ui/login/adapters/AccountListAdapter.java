/*
 * Lists the stored user accounts in reverse DAO order. When a tapped account has SaaS instances,
 * the same list switches to show those instances. mOpen chooses which list backs the rows, and
 * both getItemCount and onBindViewHolder branch on it. Instance lists are cached per account in
 * mInstances, and reset() clears that cache. An account without instances either prefills the
 * login fields and returns to LoginActivity when a password is mandatory, or is loaded directly.
 * Each delete button asks for confirmation first.
 */
package com.bririzo.merp.ui.login.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.dao.SaasDao;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.entity.SaasEntity;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.login.LoginActivity;
import com.bririzo.merp.ui.login.SwitchUserActivity;
import com.bririzo.merp.ui.login.fragments.BaseServerConfigFragment;
import com.bririzo.merp.ui.login.fragments.LoginUserCredentialsFragment;
import com.bririzo.merp.ui.saas.remote.SaasService;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.ViewHolder> {


  private final SaasDao mSaasDao;
  /**
   * Lazily filled by checkSaasInstances; an account that has no instances is cached with an empty
   * list.
   */
  private final HashMap<UserAccountEntity, List<SaasEntity>> mInstances = new HashMap<>();
  private final UserAccountDao mUsersDao;
  private List<UserAccountEntity> mUsers;
  private List<SaasEntity> mSaasEntities;
  private final Context mContext;
  /**
   * When false, rows come from mUsers; when true, rows come from mSaasEntities.
   */
  private boolean mOpen;
  private int mCurrentAccount;

  public AccountListAdapter(Context context) {
    mContext = context;
    DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    mSaasDao = databaseHelper.getSaasDao();
    mUsersDao = databaseHelper.getUserAccountDao();
    reset();
  }

  /**
   * Queries the DAO only on the first call for an account and reuses the cached list after that.
   * Returns true when the list has at least one instance; an empty result gives false.
   */
  private boolean checkSaasInstances(int i) {
    List<SaasEntity> entities = mInstances.get(mUsers.get(i));

    if (entities == null) {
      entities = mSaasDao.findSaasInstances(mUsers.get(i));
      mInstances.put(mUsers.get(i), entities);
    }

    return entities.size() > 0;
  }

  /**
   * Reverses the list so that the last account returned by getAll is shown first. The cache is
   * cleared so instance lists are queried again after deletions.
   */
  public void reset() {
    mUsers = mUsersDao.getAll();
    Collections.reverse(mUsers);
    mInstances.clear();
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    View view = layoutInflater.inflate(R.layout.list_item_exist_user, parent, false);

    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    // A dialog is built on every bind. The yes action reads mOpen when it is clicked to decide
    // whether position refers to an account or to an instance.
    AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
    builder1.setMessage("Please confirm delete.");
    builder1.setCancelable(true);

    builder1.setPositiveButton(R.string.toggle_yes, (dialog, id) -> {
      if (!mOpen) {
        deleteUser(mUsers.get(position));
      } else {
        UserService.deleteInstance(mContext, mSaasEntities.get(position));
      }
      dialog.cancel();
    });

    builder1.setNegativeButton(R.string.toggle_no, (dialog, id) -> dialog.cancel());

    AlertDialog dialogDelete = builder1.create();


    if (!mOpen) {
      UserAccountEntity userAccount = mUsers.get(position);
      holder.title.setText(userAccount.getUserName());
      holder.subTitle.setText(userAccount.getServerUri() + "@" + userAccount.getDatabase());

      holder.itemView.setOnClickListener(view -> {
        // With instances, the list switches to instance mode and re-binds every row from
        // mSaasEntities.
        if (checkSaasInstances(position)) {
          mOpen = true;
          mCurrentAccount = position;
          // Show the SaaS instances of the chosen account
          mSaasEntities = mInstances.get(mUsers.get(position));
          notifyDataSetChanged();
        } else {
          // Static fields carry the server URI, login and database to the login fragments. From
          // LoginActivity this goes back to the previous fragment. From SwitchUserActivity it
          // starts LoginActivity in a new cleared task and finishes the current screen.
          if (ErpPreference.isMandatoryPassword(mContext)) {
            //If Mandatory Password activity needed
            BaseServerConfigFragment.sURL = userAccount.getServerUri();
            LoginUserCredentialsFragment.sLogin = userAccount.getUserName();
            LoginUserCredentialsFragment.sDatabase = userAccount.getDatabase();
            if (mContext instanceof LoginActivity) {
              ((LoginActivity) mContext).onBackPressed();
            }
            if (mContext instanceof SwitchUserActivity) {
              Intent intent = new Intent(mContext, LoginActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              mContext.startActivity(intent);
              ((SwitchUserActivity) mContext).finish();
            }
          } else {
            LoadHelper.loadUser(mContext, userAccount);
          }
        }
      });

    } else {
      SaasEntity saasEntity = mSaasEntities.get(position);
      holder.title.setText(saasEntity.getDatabase());
      holder.subTitle.setText(saasEntity.getHost());
      // Looks up the instance by the holder's position at click time rather than the position
      // captured at bind.
      holder.itemView.setOnClickListener(view ->
          SaasService.shared().loadInstance(mContext, mSaasEntities.get(holder.getAdapterPosition())));
    }

    holder.deleteBtn.setOnClickListener(v -> dialogDelete.show());
  }

  @Override
  public int getItemCount() {
    int size = mUsers.size();
    // In instance mode the count is the instance list size; mUsers.size() is still read in that
    // case.
    return mOpen ? mSaasEntities.size() : size;
  }

  /**
   * Stored basic auth for the account's server and the service's in-memory basic auth are cleared
   * before the account is deleted. reset() then reloads the list.
   */
  private void deleteUser(UserAccountEntity entity){
    ErpPreference.resetBasicAuth(mContext, entity.getServerUri());
    ErpService.getInstance().clearBasicAuth();
    UserService.deleteUser(mContext, entity);
    reset();
  }

  /**
   * Holds the title, subtitle and delete views from list_item_exist_user.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private TextView title;
    private TextView subTitle;
    private ImageView deleteBtn;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      this.itemView = itemView;

      title = itemView.findViewById(R.id.title);
      subTitle = itemView.findViewById(R.id.sub_title);
      deleteBtn = itemView.findViewById(R.id.btn_delete);

      // Click listener for the ViewHolder's itemView
      itemView.setOnClickListener(v -> {
        // onBindViewHolder sets its own click listener on this holder in either mode, replacing
        // this one.
        SaasService.shared().loadInstance(mContext, mSaasEntities.get(getAdapterPosition()));
      });
    }
  }
}

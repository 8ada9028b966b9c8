/*
 * Lets the user draw a signature on a pad inside an alert dialog and uploads the drawing to the
 * picking whose id is in the arguments. onCreateDialog builds the pad and the dialog, and the save
 * button calls saveSignature. saveSignature renders the pad to a PNG, Base64-encodes it and writes
 * it with updateModel on stock.picking. The dialog closes only after the server confirms the save;
 * clear resets the pad's path, and cancel closes without saving.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;

import java.io.ByteArrayOutputStream;

/**
 * A pad the receiver of a delivery signs on. The drawing is saved as a PNG in the picking's
 * signature field; an empty pad saves nothing.
 */
public class SignatureDialogFragment extends DialogFragment {

    /**
     * Key under which newInstance stores the picking id that saveSignature reads back.
     */
    private static final String ARG_PICKING_ID = "SignatureDialogFragment.ARG_PICKING_ID";

    private SignaturePadView mPad;

    /**
     * The id travels in the fragment arguments, so it is still there when the system recreates the
     * fragment.
     */
    public static SignatureDialogFragment newInstance(ErpId pickingId) {
        SignatureDialogFragment fragment = new SignatureDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PICKING_ID, pickingId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mPad = new SignaturePadView(requireContext());
        // The pad spans the dialog's width and a third of the screen height, for example 640
        // pixels on a screen 1920 pixels tall.
        mPad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels / 3));
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(mPad)
                .setPositiveButton(R.string.save, null)
                .setNeutralButton(R.string.title_clear, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The buttons are wired once shown, so that clearing and an empty pad keep the dialog open.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> mPad.clear());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> saveSignature());
        });
        return dialog;
    }

    private void saveSignature() {
        if (mPad.isEmpty()) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the bitmap includes the pad's
        // white background.
        mPad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
        ErpRecord values = new ErpRecord();
        // NO_WRAP keeps the encoded image on one line, with no line breaks.
        values.put("signature", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));

        ErpId pickingId = (ErpId) requireArguments().getSerializable(ARG_PICKING_ID);
        // The context is taken before the request, so the toast in the callback does not depend on
        // the fragment still being attached.
        Context context = requireContext();
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, context);
        ErpService.getInstance().getDataService().updateModel(values, pickingId, "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        Toast.makeText(context, R.string.transfer_saved, Toast.LENGTH_SHORT).show();
                        // Only a confirmed save closes the dialog; after a failure the pad stays
                        // open with its drawing, so the user can try again. State loss is allowed
                        // because the reply may arrive after the host's state was saved.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progress);
                    }
                });
    }

    /**
     * Draws the finger's strokes in black on white.
     */
    static class SignaturePadView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        SignaturePadView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            // The stroke width is 4 density-independent pixels, for example 8 pixels at density 2.
            mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each ACTION_DOWN starts a new stroke at the touch point and each ACTION_MOVE extends
            // it, so several strokes build up in one path; other actions only redraw.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mPath.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, which is what makes the view receive the moves
            // that follow the down event.
            return true;
        }

        boolean isEmpty() {
            return mPath.isEmpty();
        }

        void clear() {
            mPath.reset();
            invalidate();
        }

        /**
         * Renders the view, background and strokes, into a bitmap of its current size; the pad
         * must be laid out first, because createBitmap rejects a zero width or height.
         */
        Bitmap getBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}

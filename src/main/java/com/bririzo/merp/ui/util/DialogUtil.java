/*
 * Builds and shows the app's Android dialogs, progress spinners and toasts from static helpers,
 * many of which draw on one remembered Activity. An Activity registers itself through
 * setWindowToken, and the context-free helpers fall back to it; showErrorMessage, showDialog and
 * showProgress without a context do nothing or return null while it is unset. showErrorMessage
 * sorts a server error into session expiry, argument-based dialog, warning dialog, plain toast or
 * forced logout. The three nested builders wrap AlertDialog.Builder around inflated custom
 * layouts. Callers chain setters, and their button callbacks run only after show() has created the
 * dialog.
 */
package com.bririzo.merp.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.ErpError;
import com.bririzo.merp.remote.dto.response.ErrorData;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpWarning;
import com.bririzo.merp.ui.saas.remote.SaasService;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.ValueHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogUtil {

    /**
     * Fault codes that start with this text are shown as a dialog instead of a toast, with the
     * prefix removed from the title.
     */
    private static final String WARNING_PREFIX = "warning -- ";

    /**
     * Bound to the main looper, so setMessage can be called from a worker thread and the text
     * change still runs on the UI thread.
     */
    private static Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * The Activity used by every helper that takes no context; it stays null until setWindowToken
     * is first called, and a later call replaces it.
     */
    private static Activity WINDOW_TOKEN;

    public static Context getStaticContext() {
        return WINDOW_TOKEN;
    }

    /**
     * Returns null without showing anything when no Activity has been registered, so callers must
     * accept a null dialog.
     */
    public static ProgressDialog showProgress(int msgId) {
        if (WINDOW_TOKEN == null) {
            return null;
        }
        return showProgress(msgId, WINDOW_TOKEN);
    }

    /**
     * The dialog is always returned, but it is shown only when the context is an Activity that is
     * not finishing. A failure while showing is logged instead of thrown, so the caller may get a
     * dialog that never appeared.
     */
    public static ProgressDialog showProgress(int msgId, Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getString(msgId));
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setIndeterminateDrawable(new CircularProgressDrawable.Builder(context)
                .colors(context.getResources().getIntArray(R.array.colors_for_progress_bar))
                .sweepSpeed(1f)
                .build());
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                progress.show();
            } catch (Throwable e) {
                AnalyticsUtil.shared().logError("showProgress", e);
            }
        }
        return progress;
    }

    public static void setMessage(Context context, ProgressDialog progress, int msgId) {
        setMessage(progress, context.getString(msgId));
    }

    public static void setMessage(ProgressDialog progress, String msg) {
        // Does nothing if the dialog is null or already hidden; otherwise the text change is
        // queued on the main thread.
        if (progress != null && progress.isShowing()) {
            HANDLER.post(() -> progress.setMessage(msg));
        }
    }

    public static void setMessage(ProgressDialog progress, int msgId, float value) {
        if (progress != null && progress.isShowing()) {
            // The string resource is formatted with the float value, for example a resource
            // holding a percent placeholder and 42.5f.
            HANDLER.post(() -> progress.setMessage(progress.getContext().getString(msgId, value)));
        }
    }

    public static void hideDialog(Dialog progress) {
        // A null dialog is ignored, and a failure while dismissing is logged, so this is safe to
        // call on a dialog whose window is already gone.
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Throwable e) {
                AnalyticsUtil.shared().logError("hideDialog", e);
            }
        }
    }

    public static void showErrorMessage(ErpError error) {
        showErrorMessage(error, null);
    }

    /**
     * Only the first matching case runs: session expiry, then non-empty arguments, then a
     * warning-prefixed fault code, then any other fault code, and finally an empty fault code.
     * With no registered Activity the error is dropped.
     */
    public static void showErrorMessage(ErpError error, Runnable onSessionInvalidated) {
        if (WINDOW_TOKEN == null) {
            return;
        }
        ErrorData errorData = error.getData();
        String errorMessage = errorData.getFaultCode();
        List<String> arguments = errorData.getArguments();
        if (error.isSessionExpired()) {
            AnalyticsUtil.shared().logEvent("BEHAVIOR", "Logout", "SessionExpire/Logout");
            // On expiry the reload is asked to restore the instance, and this logout runs as its
            // finish callback rather than straight away.
            Runnable finish = () -> {
                LoadHelper.cleanSessionAndLogout(WINDOW_TOKEN);
            };

            // Both the toast and the reload are posted to the UI thread, so an expired session can
            // be reported from a network thread.
            WINDOW_TOKEN.runOnUiThread(() -> {
                Toast.makeText(WINDOW_TOKEN, WINDOW_TOKEN.getString(R.string.toast_session_expired),
                        Toast.LENGTH_SHORT).show();
                SaasService.shared().reloadExpiredInstance(WINDOW_TOKEN, finish);
            });

        } else if (!ValueHelper.isEmpty(arguments)) {
            // The first argument becomes the title and the second, if present, the message; any
            // further arguments are ignored.
            String title = arguments.get(0);
            showDialog(title, arguments.size() > 1 ? arguments.get(1) : null);
        } else if (!ValueHelper.isEmpty(errorMessage) && faultCodeIsWarning(errorMessage)) {
            // The part up to the first newline is the title and the rest is the message. For
            // example, "warning -- Low stock\n\nCheck qty" gives the title "Low stock", and the
            // message "\nCheck qty" loses its leading newline to become "Check qty".
            int newLine = errorMessage.indexOf("\n");
            if (newLine < 0) {
                showDialog(errorMessage.replaceAll(WARNING_PREFIX, ""), null);
            } else {
                showDialog(errorMessage.substring(0, newLine).replaceAll(WARNING_PREFIX, ""),
                        errorMessage.substring(newLine + 1).replaceFirst("\\n", ""));
            }
        } else if (!ValueHelper.isEmpty(errorMessage)) {
            Toast.makeText(WINDOW_TOKEN, errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            // An empty fault code falls through to here: the session is cleared, the whole error
            // is logged as JSON, and a toast shows the error's own message.
            WINDOW_TOKEN.runOnUiThread(() -> {

                LoadHelper.cleanSessionAndLogout(WINDOW_TOKEN);
                AnalyticsUtil.shared().logEvent("API_ERROR", "Unknown error", GsonHelper.getGson().toJson(error));

                Toast.makeText(WINDOW_TOKEN, WINDOW_TOKEN.getString(R.string.toast_unknown_error, error.getMessage()),
                        Toast.LENGTH_SHORT).show();
            });
        }
    }

    private static boolean faultCodeIsWarning(String errorMessage) {
        return errorMessage.startsWith(WARNING_PREFIX);
    }

    /**
     * Short titles show as the title. A title of 50 characters or more, or a null title, moves
     * into the message under the generic server-error heading, with any message appended after a
     * blank line. The single button only dismisses the dialog.
     */
    public static void showDialog(String title, String msg) {
        if (WINDOW_TOKEN == null) {
            return;
        }

        DialogBuilder dialog = confirmDialog(WINDOW_TOKEN).setNegativeAction(R.string.ok, () -> {
        });

        String readMore = "<br><br><a href=\"https://help.example/blog/app-faq/#l38\">Read more about this issue</a>";
        // The markup appended here is itself longer than 50 characters, so an "Invalid field"
        // title always takes the message path below, where HTML rendering turns it into a line
        // break and a tappable link.
        if (title != null && title.startsWith("Invalid field")) {
            title = title + readMore;
        }

        if (title != null && title.length() < 50) {
            dialog.setTitle(title);
            if (msg != null) {
                dialog.setMessage(msg);
            }
        } else {
            dialog.setTitle(R.string.server_error);
            if (msg != null) {
                dialog.setMessage(title + "\n\n" + msg);
            } else {
                dialog.setMessage(title);
            }
        }
        dialog.show();
    }

    public static void showDialog(Dialog dialog) {
        // A failure while showing, for example when the Activity's window is gone, is logged
        // instead of thrown.
        try {
            dialog.show();
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("showDialog", e);
        }
    }

    public static void showWarning(ErpWarning warning) {
        showDialog(warning.getTitle(), warning.getMessage());
    }

    /**
     * Uses the confirm layout, which starts with a no-op Cancel button that setNegativeAction
     * replaces.
     */
    public static DialogBuilder confirmDialog(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * A confirm dialog with two named choices; a null title shows none.
     */
    public static void customDialog(Context context, String title, String message, String okText, String negativeText,
                                    Runnable okCallback, Runnable negativeCallback) {
        DialogBuilder builder = confirmDialog(context)
                .setMessage(message)
                .setOkAction(okText, okCallback)
                .setNegativeAction(negativeText, negativeCallback);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * The message argument is loaded as a URL into the dialog's WebView instead of being shown as
     * text.
     */
    public static DialogUpdateBuilder updateDialog(Context context, String message) {
        return new DialogUpdateBuilder(context, message);
    }

    public static void showChooseRecordDialog(Context context, String title,
                                              List<ErpRecord> records,
                                              Consumer<Integer> callback,
                                              Runnable cancelCallback) {
        // Offers each record's display name, so the index passed to the callback is the record's
        // position in the list.
        List<String> items = new ArrayList<>();
        for (ErpRecord r : records) {
            items.add(r.getDisplayName());
        }
        showChooseOneDialog(context, title, items, callback, cancelCallback);
    }

    public static void showChooseRecordDialog(Context context, List<String> items,
                                              Consumer<Integer> callback,
                                              Runnable cancelCallback) {
        showChooseOneDialog(context, context.getString(R.string.found_records), items, callback, cancelCallback);
    }

    public static void showChooseOneDialog(Context context,
                                           String title,
                                           List<String> items,
                                           Consumer<Integer> callback,
                                           Runnable cancelCallback) {
        showChooseOneDialog(context, title, items, callback, cancelCallback, 0, null);
    }

    /**
     * An empty list returns at once, and neither callback is called. A neutral button is added
     * only when both a non-zero label resource and a callback are given. Tapping an item passes
     * its index and the framework closes the dialog; Cancel runs cancelCallback. Back and outside
     * taps are disabled, so one of the buttons or an item must be chosen.
     */
    public static void showChooseOneDialog(Context context,
                                           String title,
                                           List<String> items,
                                           Consumer<Integer> callback,
                                           Runnable cancelCallback,
                                           int neutralLabel,
                                           Runnable neutralCallback) {
        if (items.isEmpty()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setAdapter(new ArrayAdapter<>(context, R.layout.dialog_list_item_pick, items),
                (dialog, which) -> callback.accept(which));

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            cancelCallback.run();
        });

        if (neutralCallback != null && neutralLabel != 0) {
            builder.setNeutralButton(neutralLabel, (dialog, id) -> {
                neutralCallback.run();
            });
        }

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        // The plain title set on the builder is replaced by this styled title view before showing.
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") TextView titleView = (TextView) inflater.inflate(R.layout.text_view_style, null);
        titleView.setText(title);
        dialog.setCustomTitle(titleView);

        showDialog(dialog);
    }

    /**
     * Returns an unshown builder whose list passes the tapped position to the callback and then
     * closes itself; the caller must call show().
     */
    public static DialogBuilder showChooseRecordDialog(Context context, List<String> items,
                                                       Consumer<Integer> autoCompleteCallback) {
        return new DialogBuilder(context, items, autoCompleteCallback);
    }

    public static DialogBuilder showEditTextDialog(Context context) {
        // An empty initial name keeps whatever setEditText put in the field when show() runs.
        return new DialogBuilder(context, "");
    }

    /**
     * A non-empty initialName overwrites any text set with setEditText once show() runs.
     */
    public static DialogBuilder showCreateNewItemDialog(Context context, String initialName) {
        return new DialogBuilder(context, initialName);
    }

    public static void setWindowToken(Activity activity) {
        WINDOW_TOKEN = activity;
    }

    /**
     * Each value becomes one row through the "text1" key. The rows have no click handler, so OK is
     * the only action.
     */
    public static void showListDialog(Context context, int titleRes, List<String> values) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        List<Map<String, String>> listData = new ArrayList<>();
        for (String value : values) {
            Map<String, String> map = new HashMap<>();
            map.put("text1", value);
            listData.add(map);
        }

        ListAdapter adapter = new SimpleAdapter(context,
                listData, // List<? extends Map<String, ?>> data
                R.layout.list_item,
                new String[]{"text1"},
                new int[]{R.id.text1});

        builder.setAdapter(adapter, null);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();

        showDialog(dialog);
    }

    /**
     * Declining just closes the dialog, because the finish callback is empty.
     */
    public static void showRetry(int msgId, Runnable retryCallback) {
        showRetry(msgId, retryCallback, () -> {
        });
    }

    public static void showRetry(int msgId, Runnable retryCallback, Runnable finishCallback) {
        // Uses the registered Activity, so the dialog needs setWindowToken to have been called
        // first.
        showRetry(WINDOW_TOKEN, msgId, retryCallback, finishCallback);
    }

    public static void showRetry(Context context, int msgId, Runnable retryCallback, Runnable finishCallback) {
        confirmDialog(context)
                .setTitle(R.string.msg_error)
                .setMessage(msgId)
                .setOkAction(R.string.retry, retryCallback)
                .setNegativeAction(finishCallback)
                .show();
    }

    public static void showWrongToast(Context context, int messageId) {
        String msg = context.getString(messageId);
        showWrongToast(context, msg);
    }

    public static void showWrongToast(Context context, String errorMsg) {
        showWrongToast(context, errorMsg, Toast.LENGTH_SHORT);
    }

    public static void showWrongToast(Context context, String errorMsg, int length) {
        // A null context makes this a silent no-op.
        if (context == null) return;
        Toast.makeText(context, errorMsg, length).show();
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int length) {
        // A null context makes this a silent no-op.
        if (context == null) return;
        Toast.makeText(context, msg, length).show();
    }

    /**
     * Shows a 1 to 100 picker that starts at the picking's current package count, or at 1 when the
     * count is zero or negative. Validate calls saveRun only when the value changed and otherwise
     * calls cancelRun. For example, a count of 3 picked as 5 calls saveRun(5), while picked as 3
     * it calls cancelRun. The neutral save button always passes the picked value, changed or not.
     */
    public static void setNumberOfPackages(
            Activity activity,
            StockPicking mStockPicking,
            Runnable cancelRun,
            Consumer<Integer> saveRun,
            Consumer<Integer> save
    ) {
        int numOfPackages = mStockPicking.getNumberOfPackages();
        androidx.appcompat.app.AlertDialog.Builder alert = new AlertDialog.Builder(
                activity);

        //Creating a view to get the dialog box
        @SuppressLint("InflateParams") View confirmDialog = activity.getLayoutInflater()
                .inflate(R.layout.qty_input, null);
        alert.setView(confirmDialog);
        NumberPicker numberPicker = confirmDialog.findViewById(R.id.numberPicker);
        // The title combines the package label with the current count as text.
        alert.setTitle(
                activity.getString(
                        R.string.format_location_with_lot,
                        activity.getString(R.string.number_of_package),
                        String.valueOf(numOfPackages)
                )
        );
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(100);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setValue(numOfPackages > 0 ? numOfPackages : 1);
        alert.setPositiveButton(
                activity.getString(R.string.validate),
                (DialogInterface.OnClickListener)
                        (dialog, which) -> {
                            if (numOfPackages != numberPicker.getValue()) {
                                saveRun.accept(numberPicker.getValue());
                            } else {
                                cancelRun.run();
                            }
                        }
        );

        alert.setNegativeButton(activity.getString(R.string.cancel),
                (dialog, which) -> { });

        alert.setNeutralButton(
                activity.getString(R.string.btn_label_save),
                (dialog, which) -> save.accept(numberPicker.getValue())
        );
        alert.create().show();
    }

    public static DialogNumberBuilder numberDialog(Context context) {
        return new DialogNumberBuilder(context);
    }

    /**
     * Shows a web page inside the update layout, with an optional title and up to three buttons.
     * Each set call replaces the button in that slot.
     */
    public static class DialogUpdateBuilder {
        private AlertDialog dialog;
        private AlertDialog.Builder builder;
        private final WebView webView;
        private TextView titleView;

        private DialogUpdateBuilder(Context context, int layoutId, String checkoutUrl) {
            builder = new AlertDialog.Builder(context, R.style.alertDialogTheme);
            builder.setCancelable(false);
            // Default Cancel that only closes; setNegativeAction replaces it.
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            });

            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogLayout = inflater.inflate(layoutId, null);

            titleView = dialogLayout.findViewById(R.id.title);

            this.webView = dialogLayout.findViewById(R.id.web_view);
            this.webView.setVisibility(View.VISIBLE);
            webView.loadUrl(checkoutUrl);

            builder.setView(dialogLayout);
        }

        private DialogUpdateBuilder(Context context, String checkoutUrl) {
            this(context, R.layout.dialog_update_layout, checkoutUrl);
        }

        public DialogUpdateBuilder setOkAction(int okButtonTextId, Runnable okCallback) {
            builder.setPositiveButton(okButtonTextId, (dialog, id) -> {
                okCallback.run();
            });
            return this;
        }

        public DialogUpdateBuilder setNegativeAction(Runnable negativeCallback) {
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                negativeCallback.run();
            });
            return this;
        }

        public DialogUpdateBuilder setNeutralAction(int neutralButtonTextId, Runnable neutralCallback) {
            builder.setNeutralButton(neutralButtonTextId, (dialog, id) -> {
                neutralCallback.run();
            });
            return this;
        }

        public DialogUpdateBuilder setTitle(String title) {
            this.titleView.setText(title);
            return this;
        }

        public void show() {
            // An empty title view is hidden so the layout leaves no blank heading above the web
            // page.
            if (this.titleView != null && ValueHelper.isEmpty(this.titleView.getText())) {
                this.titleView.setVisibility(View.GONE);
            }

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            showDialog(dialog);
        }
    }

    /**
     * One builder serves the confirm, choose-one and edit-text layouts. Views that the chosen
     * layout lacks stay null, so the null-checked setters skip them. setTitle,
     * setExpirationDateView and the error-message OK actions use their views without a check, so
     * they need a layout that has those views. The dialog field stays null until show().
     */
    public static class DialogBuilder {
        private AlertDialog dialog;
        private AlertDialog.Builder builder;
        private TextView titleView;
        private TextView messageView;
        private ListView listView;
        private boolean isNegativeBtnHidden;
        private EditText nameView;
        private String initialName;
        private EditText expirationDateView;
        private TextInputLayout nameTextInputLayout;
        private TextInputLayout expirationDateLayout;

        /**
         * Every layout starts with a no-op Cancel button and is not cancelable, so back presses do
         * not close it.
         */
        private DialogBuilder(Context context, int layoutId) {

            builder = new AlertDialog.Builder(context, R.style.alertDialogTheme);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            });

            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogLayout = inflater.inflate(layoutId, null);

            titleView = dialogLayout.findViewById(R.id.title);
            messageView = dialogLayout.findViewById(R.id.message);
            listView = dialogLayout.findViewById(R.id.list);
            nameTextInputLayout = dialogLayout.findViewById(R.id.name_text_input_layout);
            expirationDateLayout = dialogLayout.findViewById(R.id.lot_expiration_date_view);
            expirationDateView = dialogLayout.findViewById(R.id.lot_expiration_date_field);
            nameView = dialogLayout.findViewById(R.id.name_edit_text);
            // Links in the message are made tappable only for layouts without the name field, such
            // as the confirm layout used for server errors with embedded links.
            if (nameView == null && messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (nameView != null) {
                nameView.setHint(R.string.name);
            }

            builder.setView(dialogLayout);
        }

        private DialogBuilder(Context context) {
            this(context, R.layout.confirm_dialog_custom_layout);
        }

        /**
         * Each item is split at its first newline into a main and a secondary line. For example,
         * "Lot A\nShelf 3" gives text1 "Lot A" and text2 "Shelf 3", while an item without a
         * newline leaves text2 empty.
         */
        private DialogBuilder(Context context, List<String> items, Consumer<Integer> autoCompleteCallback) {
            this(context, R.layout.choose_one_dialog_custom_layout);

            List<Map<String, String>> listData = new ArrayList<>();
            for (String value : items) {
                Map<String, String> map = new HashMap<>();
                if (value.contains("\n")) {
                    String[] split = value.split("\n", 2);
                    map.put("text1", split[0]);
                    map.put("text2", split[1]);
                } else {
                    map.put("text1", value);
                }
                listData.add(map);
            }

            ListAdapter adapter = new SimpleAdapter(context,
                    listData,
                    R.layout.dialog_list_item,
                    new String[]{"text1", "text2"},
                    new int[]{R.id.text1, R.id.text2});

            listView.setAdapter(adapter);

            // The dialog field is assigned in show(), so this handler relies on the builder having
            // been shown before any row can be tapped.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                autoCompleteCallback.accept(position);
                dialog.dismiss();
            });
        }

        private DialogBuilder(Context context, String initialName) {
            this(context, R.layout.edit_text_custom_dialog);
            this.initialName = initialName;
        }

        /**
         * Needs a layout with the expiration date views. Tapping the date field hands its current
         * text to the consumer, which can then call setExpirationDate.
         */
        public DialogBuilder setExpirationDateView(boolean vis, Consumer<String> expDateConsumer) {
            expirationDateLayout.setVisibility(vis ? View.VISIBLE : View.GONE);
            expirationDateView.setOnClickListener((view) -> {
                expDateConsumer.accept(expirationDateView.getText().toString());
            });
            return this;
        }

        public void setExpirationDate(String date) {
            expirationDateView.setText(date);
        }

        public void setErrorText(String errorText) {
            if (nameTextInputLayout != null) {
                nameTextInputLayout.setError(errorText);
            }
        }
        public DialogBuilder setEditTextHint(int hint) {
            if (nameView != null) {
                nameView.setHint(hint);
            }
            return this;
        }

        public DialogBuilder setEditTextHint(String hint) {
            if (nameView != null && !ValueHelper.isEmpty(hint)) {
                nameView.setHint(hint);
            }
            return this;
        }

        public DialogBuilder setEditTextHintEmpty() {
            if (nameView != null) {
                nameView.setHint("");
            }
            return this;
        }

        public DialogBuilder setEditText(String text) {
            if (nameView != null && !ValueHelper.isEmpty(text)) {
                nameView.setText(text);
            }
            return this;
        }

        public DialogBuilder setInputType(int inputType) {
            if (nameView != null) {
                nameView.setInputType(inputType);
            }
            return this;
        }

        public DialogBuilder setSelectAllOnFocus() {
            if (nameView != null) {
                nameView.setSelectAllOnFocus(true);
            }
            return this;
        }

        public DialogBuilder setOkAction(Runnable okCallback) {
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                okCallback.run();
            });
            return this;
        }

        /**
         * Passes the field's raw text, untrimmed, to the callback.
         */
        public DialogBuilder setOkAction(Consumer<String> okCallback) {
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                okCallback.accept(nameView.getText().toString());
            });

            return this;
        }

        /**
         * Disables OK and shows the empty-lot error while the trimmed text is blank, and
         * re-enables OK otherwise. The watcher calls dialog.getButton, so it works only once
         * show() has created the dialog. show() sets the text after showing, which runs this check
         * once at the start. The callback receives the trimmed text.
         */
        public DialogBuilder setOkActionWithErrorMessage(Context context, Consumer<String> okCallback) {

            nameView.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (nameView.getText().toString().trim().isEmpty()) {
                        nameTextInputLayout.setError(context.getString(R.string.lot_empty));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setEnabled(false);
                    } else {
                        nameTextInputLayout.setError("");
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setEnabled(true);
                    }
                }
            });

            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                okCallback.accept(nameView.getText().toString().trim());
            });
            return this;
        }

        /**
         * Same blank-text check as the single-consumer form, with a custom OK label. The callback
         * receives the trimmed name and the expiration field's editable text as the second value.
         */
        public DialogBuilder setOkActionWithErrorMessage(
                Context context,
                int okButtonTextId,
                BiConsumer<String, Object> okCallback
        ) {

            nameView.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (nameView.getText().toString().trim().isEmpty()) {
                        nameTextInputLayout.setError(context.getString(R.string.lot_empty));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setEnabled(false);
                    } else {
                        nameTextInputLayout.setError(null);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setEnabled(true);
                    }
                }
            });

            builder.setPositiveButton(okButtonTextId, (dialog, id) -> {
                okCallback.accept(nameView.getText().toString().trim(), expirationDateView.getText());
            });
            return this;
        }

        public DialogBuilder setOkAction(int okButtonTextId, Consumer<String> okCallback) {
            builder.setPositiveButton(okButtonTextId, (dialog, id) -> {
                okCallback.accept(nameView.getText().toString());
            });
            return this;
        }

        public DialogBuilder setOkAction(int okButtonTextId, Runnable okCallback) {
            builder.setPositiveButton(okButtonTextId, (dialog, id) -> {
                okCallback.run();
            });
            return this;
        }

        public DialogBuilder setOkAction(String okButtonText, Runnable okCallback) {
            // The label is parsed as HTML, so it may carry simple markup such as bold.
            builder.setPositiveButton(Html.fromHtml(okButtonText), (dialog, id) -> {
                okCallback.run();
            });
            return this;
        }

        /**
         * Runs on every dismissal, including after any button press, not only on cancel.
         */
        public DialogBuilder setOnDismissListener(Runnable cancelCallback) {
            builder.setOnDismissListener(dialog -> {
                cancelCallback.run();
            });
            return this;
        }

        public DialogBuilder setNeutralAction(int neutralButtonTextId, Runnable neutralCallback) {
            builder.setNeutralButton(neutralButtonTextId, (dialog, id) -> {
                neutralCallback.run();
            });
            return this;
        }

        public DialogBuilder setNegativeAction(Runnable negativeCallback) {
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                negativeCallback.run();
            });
            return this;
        }

        public DialogBuilder setNegativeAction(int negativeButtonTextId, Runnable negativeCallback) {
            builder.setNegativeButton(negativeButtonTextId, (dialog, id) -> {
                negativeCallback.run();
            });
            return this;
        }

        public DialogBuilder setNegativeAction(String negativeButtonText, Runnable negativeCallback) {
            builder.setNegativeButton(Html.fromHtml(negativeButtonText), (dialog, id) -> {
                negativeCallback.run();
            });
            return this;
        }

        /**
         * The returned consumer fills the name field with a scanned code; empty codes are ignored,
         * and builders without a name field ignore all codes.
         */
        public Consumer<String> getScanListener() {
            return barCode -> {
                if (nameView != null && !ValueHelper.isEmpty(barCode)) {
                    nameView.setText(barCode);
                }
            };
        }

        /**
         * Switches the OK label between the default-apply text for an empty field and the
         * create-new text otherwise. Like the error watchers, it needs the dialog from show(), and
         * the text set inside show() fires it once.
         */
        public DialogBuilder useTextWatcher() {

            if (this.nameView != null) {

                this.nameView.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.toString().equals("")) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.apply_default_label);
                        } else {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.create_new_label);
                        }
                    }
                });
            }

            return this;
        }

        public DialogBuilder addTextWatcher(SimpleTextWatcher textWatcher) {
            if (this.nameView != null) {
                this.nameView.addTextChangedListener(textWatcher);
            }
            return this;
        }

        public EditText getEditText() {
            return nameView;
        }

        public DialogBuilder setTitle(int titleId) {
            this.titleView.setText(titleId);
            return this;
        }

        public DialogBuilder setMessage(SpannableString spannableString) {
            this.messageView.setText(spannableString);
            return this;
        }

        public DialogBuilder setMessage(int msgId) {
            // The string is resolved from the builder's themed context, and HTML is rendered.
            return this.setMessage(builder.getContext().getString(msgId));
        }

        public DialogBuilder setMessage(String msg) {
            return setMessage(msg, true);
        }

        /**
         * A message that ends in "?" and contains ". " gets its last sentence moved to a new bold
         * line. For example, "Stock moved. Confirm?" has ". " at index 11; the insert goes in at
         * 12, giving "Stock moved.<br><b> Confirm?</b>". A null message, or a layout without a
         * message view, leaves the view untouched.
         */
        public DialogBuilder setMessage(String msg, boolean useHtml) {
            if (msg != null && this.messageView != null) {
                String outgoingMsg = msg;
                if(msg.endsWith("?") && msg.contains(". ")) {
                    StringBuilder stringBuilder = new StringBuilder(msg);
                    int lastIndex = stringBuilder.lastIndexOf(". ");
                    if (lastIndex >= 0) {
                        lastIndex++;
                        outgoingMsg = stringBuilder.insert(lastIndex, "<br><b>")
                                .append("</b>")
                                .toString();
                    }
                }
                // The HTML form is needed for the bold insert above to render; with useHtml false
                // the tags appear as literal text.
                this.messageView.setText(useHtml ? Html.fromHtml(outgoingMsg) : outgoingMsg);
                this.messageView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.titleView.setText(title);
            return this;
        }

        /**
         * Only records the choice; the button is hidden in show(), because the dialog's buttons do
         * not exist before it is shown.
         */
        public DialogBuilder hideNegativeBtn() {
            this.isNegativeBtnHidden = true;
            return this;
        }

        /**
         * Null until show() has been called.
         */
        public AlertDialog getDialog() {
            return dialog;
        }

        /**
         * The steps run in a fixed order. First an empty title is hidden, then the dialog is
         * created and shown. Only after that are the negative button and the name text touched,
         * because AlertDialog buttons exist only after the dialog is shown, and the text watchers
         * reach them through the dialog field.
         */
        public DialogBuilder show() {

            if (this.titleView != null && ValueHelper.isEmpty(this.titleView.getText())) {
                this.titleView.setVisibility(View.GONE);
            }

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            if (this.nameView != null) {
                // Asks for the soft keyboard to open with the dialog when there is a text field to
                // type into.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            showDialog(dialog);

            if (isNegativeBtnHidden) {
                // INVISIBLE rather than GONE keeps the button's space, so the other buttons stay
                // in place.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
            }

            if (nameView != null) {
                // Setting the text, even to the same value, fires the attached watchers once with
                // the dialog now shown, so OK's enabled state and label match the start text.
                nameView.setText(ValueHelper.isEmpty(initialName) ? nameView.getText().toString() : initialName);
                nameView.requestFocus();
            }

            return this;
        }
    }

    /**
     * A cancelable-by-button-only dialog around a number picker that starts at a minimum of zero
     * and wraps around. OK passes the picked value to the callback.
     */
    public static class DialogNumberBuilder {

        private AlertDialog dialog;
        private AlertDialog.Builder builder;
        private NumberPicker numberPicker;

        private DialogNumberBuilder(Context context) {

            builder = new AlertDialog.Builder(context, R.style.alertDialogTheme);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            });

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.qty_input, null);

            builder.setView(view);

            numberPicker = view.findViewById(R.id.numberPicker);
            numberPicker.setMinValue(0);
            numberPicker.setWrapSelectorWheel(true);

            builder.setView(view);
        }

        public DialogNumberBuilder setOkAction(Consumer<Integer> okCallback) {
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                okCallback.accept(numberPicker.getValue());
            });
            return this;
        }

        public DialogNumberBuilder setMaxValue(int maxValue) {
            numberPicker.setMaxValue(maxValue);
            return this;
        }

        /**
         * The picker fits the value into its current range, so call setMinValue and setMaxValue
         * before this.
         */
        public DialogNumberBuilder setValue(int value) {
            numberPicker.setValue(value);
            return this;
        }

        public DialogNumberBuilder setMinValue(int minValue) {
            numberPicker.setMinValue(minValue);
            return this;
        }

        /**
         * Each call creates a new dialog from the same builder.
         */
        public void show() {

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            showDialog(dialog);
        }
    }
}

/*
 * Builds the about list: createAboutItems gathers app version, server and session details,
 * website, hardware serial, device identifier and analytics consent into ActionAdapterItem rows,
 * each tagged with an action id, and a click listener dispatches on that id. initAdapter runs once
 * the activity exists and again when the analytics prompt completes, so the list is rebuilt with
 * the new consent state. The policy manager created while building rows is kept in a field and
 * later read by copyKey, so building must come before any key copy. Copy actions put text on the
 * clipboard and show a toast; the cache action swaps in a session list fragment.
 */
package com.bririzo.merp.ui.about.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.ui.about.adapters.ActionAdapterItem;
import com.bririzo.merp.ui.debug.SessionListFragment;
import com.bririzo.merp.ui.util.simpleadapter.SimpleAdapter;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class AboutMainFragment extends Fragment {

    /**
     * Action ids carried by each row and matched in the click listener; NOTHING marks rows with no
     * action.
     */
    private static final int NOTHING = 0;
    private static final int ABOUT_VERSION_NOTES = 1;
    private static final int ABOUT_SCANER_DRIVERS = 2;
    private static final int ABOUT_VISIT_WWW = 3;
    private static final int ABOUT_ERP_VERSION = 4;
    private static final int ABOUT_ENABLE_ANALYTICS = 5;
    private static final int ABOUT_REQUEST_CACHE = 6;
    private static final int ABOUT_KEY = 7;
    private static final int ABOUT_SERIAL = 8;

    private ListView mRoot;
    private SimpleAdapter mAdapter;
    /**
     * Assigned in createAboutItems each time the list is built; copyKey reads it, so it is set
     * only once the adapter has been initialised.
     */
    private IPolicyManager mManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (ListView) inflater.inflate(R.layout.fragment_about_main, container, false);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rows read the host activity for package info, preferences and device data, so the
        // list is built once the activity exists.
        initAdapter();
    }

    private void initAdapter() {
        // Replaces the adapter and listener on each call, which is how a rerun after the analytics
        // prompt refreshes the consent row.
        mAdapter = new SimpleAdapter<>(getActivity(), createAboutItems());
        mRoot.setAdapter(mAdapter);
        mRoot.setOnItemClickListener(createItemClickListener());
    }

    private AdapterView.OnItemClickListener createItemClickListener(){
        return (parent, view, position, id) -> {
            // The cast holds because createAboutItems adds only ActionAdapterItem rows.
            final ActionAdapterItem item = (ActionAdapterItem) mAdapter.getItem(position);
            switch (item.getActionId()){
                case ABOUT_VERSION_NOTES:
                    break;
                case ABOUT_SCANER_DRIVERS:
                    break;
                case ABOUT_VISIT_WWW:
                    visitWWW();
                    break;
                case ABOUT_ERP_VERSION:
                    break;
                case ABOUT_ENABLE_ANALYTICS:
                    // The callback rebuilds the whole list so the analytics row shows the new
                    // allowed or declined text.
                    AnalyticsUtil.shared().askToUseAnalytics(
                        getActivity(),
                        new Runnable() {
                            @Override
                            public void run() {
                                initAdapter();
                            }
                        },
                        false);
                    break;
                case ABOUT_REQUEST_CACHE:
                    openCache();
                    break;
                case ABOUT_KEY:
                    copyKey();
                    break;
                case ABOUT_SERIAL:
                    copySerial();
                    break;
            }
        };
    }

    private void openCache(){
        // Replaces this fragment in its own container, found through getId(), and pushes onto the
        // back stack, so Back returns to the about list.
        getFragmentManager().beginTransaction()
                .replace(getId(), new SessionListFragment())
                .addToBackStack(null)
                .commit();
    }

    private void visitWWW(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://company.example/about/?utm_source=merp&utm_medium=applink&utm_campaign=aboutmenu"));
        // Starting the browser can throw, for example when no app handles ACTION_VIEW; the
        // exception is swallowed and the click does nothing.
        try {
            getActivity().startActivity(intent);
        } catch (Exception e) {
            //do nothing
        }
    }

    private void copySerial(){
        ClipboardManager clipboard = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the serial afresh rather than from the row; the serial row is listed only when
        // this value is non-empty.
        ClipData clip = ClipData.newPlainText("Serial", DeviceUtil.getSerial(getActivity()));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), "Saved to buffer", Toast.LENGTH_SHORT).show();
    }

    private void copyKey(){
        ClipboardManager clipboard = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the manager created and initialised in createAboutItems.
        ClipData clip = ClipData.newPlainText("Key", mManager.getDeviceIdentifier());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), "Saved to buffer", Toast.LENGTH_SHORT).show();
    }

    private List<ActionAdapterItem> createAboutItems(){
        List<ActionAdapterItem> items = new ArrayList<>();

        // Example: version 2.1 with custom build name X gives 2.1(X); an empty custom name leaves
        // 2.1 unchanged.
        String version = versionName(getActivity());
        String customBuildName = ErpService.getInstance().getCustomBehavior().getName();

        if (!ValueHelper.isEmpty(customBuildName)){
            version += "(" + customBuildName + ")";
        }
        items.add(new ActionAdapterItem(getString(R.string.about_title_version), version, NOTHING));

        UserAccountEntity account = UserService.getUserAccount(getActivity());
        ErpVersionInfo versionInfo = ErpService.getInstance().getVersionInfo();
        String companyName = null;
        String odooVersion = "";

        // The server text starts empty; with version info it uses the pretty name, and with a
        // stored account it also fills in the database and user name instead of blanks.
        if (versionInfo != null){
            odooVersion = getString(R.string.about_odoo_info, versionInfo.getPrettyName(), "", "");
            if (account != null){
                String db = account.getDatabase();
                odooVersion = getString(R.string.about_odoo_info, versionInfo.getPrettyName(), db, account.getUserName());
            }
        }

        // Company lines are appended only when the session has a non-empty company name, and the
        // allowed-companies line only if that list also yields text. Without a session or company
        // name the server text stays as built above.
        if (ErpService.getInstance().getSession() != null){
            companyName = ErpService.getInstance().getSession().getCompanyName();
            String allowedCompaniesString = getAllowedCompaniesAsString();
            StringBuilder sb = new StringBuilder(odooVersion);

            if (!ValueHelper.isEmpty(companyName)) {
                sb.append("\n");
                sb.append(getString(R.string.format_company, companyName));
                if (!ValueHelper.isEmpty(allowedCompaniesString)){
                    sb.append("\n");
                    sb.append(getString(R.string.format_allowed_company, allowedCompaniesString));
                }
                odooVersion = sb.toString();
            }
        }

        String ventorBaseModuleVersion = ErpPreference.getVentorBaseModuleVersion(getActivity());
        // The module line needs both a non-empty stored version and the installed flag.
        if (!ValueHelper.isEmpty(ventorBaseModuleVersion) && ErpPreference.getIsVentorBaseModuleInstalled(getActivity())) {
            StringBuilder sb = new StringBuilder(odooVersion);
            sb.append("\n");
            sb.append(getString(R.string.format_ventor_base_module, ventorBaseModuleVersion));
            odooVersion = sb.toString();
        }

        items.add(new ActionAdapterItem(getString(R.string.about_title_odoo_info), odooVersion, NOTHING));
        items.add(new ActionAdapterItem(getString(R.string.aboud_title_www), getString(R.string.aboud_www_url), ABOUT_VISIT_WWW));
        // The serial row and its copy action appear only where a non-empty serial is returned.
        if (!ValueHelper.isEmpty(DeviceUtil.getSerial(getActivity()))){
            items.add(new ActionAdapterItem(getString(R.string.hardware_serial), DeviceUtil.getSerial(getActivity()), ABOUT_SERIAL));
        }
        // A new manager is created and initialised on every rebuild, replacing the one copyKey
        // uses.
        mManager = Config.License.policyManager.createManager();
        mManager.init(getActivity());
        String deviceId = mManager.getDeviceIdentifier();
        items.add(new ActionAdapterItem(getString(R.string.device_id_account), deviceId, ABOUT_KEY));
        String analyticsState;
        // Row text follows the current consent: the allowed string when enabled, the decline
        // string otherwise.
        analyticsState = getString(AnalyticsUtil.shared().isAnalyticsEnabled() ? R.string.analytics_allowed : R.string.decline);
        items.add(new ActionAdapterItem(
                getString(R.string.aboud_title_analytics),
                analyticsState,
                ABOUT_ENABLE_ANALYTICS
        ));
        return items;
    }

    private String getAllowedCompaniesAsString() {
        // Relies on a session; createAboutItems calls this only after checking getSession() is
        // non-null.
        List<String> companies = ErpService.getInstance().getSession().getAllowedCompanies();
        String output = "";
        // Joins non-null names with a comma and space, e.g. [A, B, C] gives A, B, C; a null or
        // empty list gives an empty string, which suppresses the allowed-companies line.
        if (companies != null && companies.size() > 0) {
            for (String s : companies) {
                if (s != null) {
                    if (companies.indexOf(s) < companies.size() - 1) {
                        output=output.concat(s).concat(", ");
                    } else {
                        output=output.concat(s);
                    }
                }
            }
        }
        return output;
    }

    public static String versionName(Context context) {
        // Fallback text returned when the package lookup for this app fails.
        String version = "not defined";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }
        return version;
    }
}

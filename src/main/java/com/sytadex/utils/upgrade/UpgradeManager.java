/*
 * Asks a remote version service about newer releases, caches the last JSON reply in preferences,
 * and turns the result into an upgrade dialog. ThemeDownloadManager receives obtainResource's
 * request. Its callback parses the reply into upgradeInfo and notifies the registered
 * UpgradeListener at most once, then clears it. showUpgradeDialogIfNeeded later combines
 * upgradeInfo, a first-show flag in UserChannelSettings and promptShown to decide whether to show
 * the dialog. The dialog's buttons reset promptShown and usually finish the activity. All of this
 * state lives in one lazily created singleton.
 */
package com.sytadex.utils.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sytadex.go.gostaticsdk.utiltool.Machine;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucher.app.AppUtils2;
import com.sytadex.go.touchhelperex.core.UserChannelSettings;
import com.sytadex.go.touchhelperex.theme.ThemeDownloadManager;
import com.sytadex.go.touchhelperex.themescan.ThemeManageActivity;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.PreferenceStore;
import com.sytadex.utils.components.dialog.DefaultDialog;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.StringResponseHandler;
import com.sytadex.utils.net.result.NetResult;

import org.json.JSONObject;

public class UpgradeManager implements ThemeDownloadManager.ResourceProvider {
    private static UpgradeManager instance = null;
    private PreferenceStore prefs = PreferenceStore.open( "net_cache_file" );
    private String cachedUpgradeJson = prefs.getString( "upgrade" );
    /**
     * Field initialisers run top to bottom, so prefs must stay declared before cachedUpgradeJson,
     * and that before this parse. A missing or empty cached value leaves upgradeInfo null until a
     * fetch succeeds.
     */
    private UpgradeInfo upgradeInfo = parseUpgradeInfo( cachedUpgradeJson );
    /** 是否已经提示过升级 */
    private boolean promptShown = false;
    /**
     * One-shot listener: every outcome path clears it after notifying, so setListener is needed
     * again before each new request.
     */
    private UpgradeListener listener;

    private UpgradeManager() {
    }

    /**
     * Creates the single instance on first call; constructing it reads the cached reply from
     * preferences.
     */
    public static UpgradeManager getInstance() {
        if ( instance == null ) {
            synchronized (UpgradeManager.class) {
                if ( instance == null ) {
                    instance = new UpgradeManager();
                }
            }
        }

        return instance;
    }

    public void setListener( UpgradeListener listener ) {
        this.listener = listener;
    }

    @Override
    public HttpRequest obtainResource( final Context context ) {
        HttpRequest request = null;
        String url = String
                .format( "http://version.api.goforandroid.com/api/v1/product/versions?product_id=1298&version_number=%d&channel=%s&country=%s&lang=%s",
                        AppUtils2.getVersionCode( context, context.getPackageName() ),
                        DeviceUtils.getChannel( context ),
                        Machine.getSimCountryIso( context, true ).toUpperCase(),
                        Machine.getLanguage( context ) );
        try {
            request = new HttpRequest( url, new NetCallback() {

                @Override
                public void onStart( HttpRequest request ) {
                }

                @Override
                public void onFinish( HttpRequest request, NetResult result ) {
                    // No result, no data, or any code other than 3 counts as no upgrade and wipes
                    // the cache.
                    if ( result == null || result.getData() == null
                            || result.getCode() != 3 ) {
                        onUpgradeUnavailable();
                        return;
                    }
                    try {
                        String json = (String) result.getData();
                        LogUtil.logDebugMessage( "UpgradeManager", json );
                        // The reply is re-parsed and stored only when it differs from the cached
                        // copy. An identical reply reuses the existing upgradeInfo. After an
                        // earlier failure the cache is "", so any non-empty reply is parsed.
                        if ( cachedUpgradeJson == null || !cachedUpgradeJson.equals( json ) ) {
                            upgradeInfo = parseUpgradeInfo( json );
                            if ( upgradeInfo == null ) {
                                onUpgradeUnavailable();
                            } else {
                                // A version number of 0 is treated as no upgrade, and such a reply
                                // is never cached.
                                if ( upgradeInfo.getVersionNumber() == 0 ) {
                                    onUpgradeUnavailable();
                                } else {
                                    cachedUpgradeJson = json;
                                    prefs.putString2( "upgrade",
                                            json );
                                    startUpgrade( context );
                                }
                            }
                        } else {
                            startUpgrade( context );
                        }
                    } catch ( Exception e ) {
                        onUpgradeUnavailable();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onException( HttpRequest request, int state ) {
                    // A network exception clears the cache just as onUpgradeUnavailable does, but
                    // reports onUpgradeError instead.
                    notifyUpgradeFailed();
                }
            } );
            request.setProtocol( 0 );
            // onFinish casts the result data to String, which relies on this string response
            // handler.
            request.setOperator( new StringResponseHandler() );
        } catch ( Exception e ) {
            e.printStackTrace();
            request = null;
        }
        return request;
    }

    /**
     * Null, empty or malformed JSON gives null. Missing keys take the opt defaults ("", 0, false),
     * so a partial object is returned. For example, "{}" yields versionNumber 0, which onFinish
     * rejects.
     */
    private UpgradeInfo parseUpgradeInfo( String json ) {
        UpgradeInfo upgradeInfo = null;
        if ( !TextUtils.isEmpty( json ) ) {
            try {
                JSONObject result = new JSONObject( json );
                upgradeInfo = new UpgradeInfo();
                upgradeInfo.setName( result.optString( "name" ) );
                upgradeInfo.setVersionName( result.optString( "version_name" ) );
                upgradeInfo.setVersionNumber( result.optInt( "version_number" ) );
                upgradeInfo.setChannel( result.optInt( "channel" ) );
                upgradeInfo.setUrl( result.optString( "url" ) );
                upgradeInfo.setForced( result.optBoolean( "force" ) );
                upgradeInfo.setSuggest( result.optInt( "suggest" ) );
                upgradeInfo.setDetail( result.optString( "detail" ) );
                upgradeInfo.setUpdateLog( result.optString( "update_log" ) );
                upgradeInfo.setMd5( result.optString( "md5" ) );
            } catch ( Exception e ) {
                e.printStackTrace();
                upgradeInfo = null;
            }
        }
        return upgradeInfo;
    }

    /**
     * onUpgradeReady follows an accepted reply, onUpgradeCancelled follows no upgrade, and
     * onUpgradeError follows a network exception.
     */
    public static interface UpgradeListener {
        public void onUpgradeReady();

        public void onUpgradeCancelled();

        /**
         * 远程资源加载失败
         */
        public void onUpgradeError();
    }

    /**
     * Setting the first-show flag lets the next shouldShowUpgrade show the dialog once, even when
     * suggest is not 1.
     */
    private void startUpgrade( Context context ) {
        UserChannelSettings.getInstance( context ).setFirstShowUpgrade( true );
        if ( listener != null ) {
            listener.onUpgradeReady();
        }
        listener = null;
    }

    /**
     * Clears both the in-memory record and the stored reply, so a later startup parses nothing and
     * upgradeInfo starts null.
     */
    private void onUpgradeUnavailable() {
        upgradeInfo = null;
        cachedUpgradeJson = "";
        prefs.putString2( "upgrade", "" );
        if ( listener != null ) {
            listener.onUpgradeCancelled();
        }
        listener = null;
    }

    private void notifyUpgradeFailed() {
        upgradeInfo = null;
        cachedUpgradeJson = "";
        prefs.putString2( "upgrade", "" );
        if ( listener != null ) {
            listener.onUpgradeError();
        }
        listener = null;
    }

    /**
     * With suggest 1 and a server version above the installed code, returns true and sets
     * promptShown; it stays blocked until a dialog button, back or dismissUpgradeDialog resets it.
     * Otherwise the first-show flag is consumed. For example, with suggest 0 and the flag true,
     * the first call returns true and clears the flag, and the next returns false. A null
     * upgradeInfo always returns false. Because of these side effects, calling this consumes the
     * prompt.
     */
    private boolean shouldShowUpgrade( Context context ) {
        if ( upgradeInfo == null || promptShown ) {
            return false;
        }
        if ( upgradeInfo.getSuggest() == 1
                && upgradeInfo.getVersionNumber() > AppUtils2.getVersionCode(
                        context, context.getPackageName() ) ) {
            UserChannelSettings.getInstance( context ).setFirstShowUpgrade( false );
            promptShown = true;
            return true;
        } else {
            if ( UserChannelSettings.getInstance( context ).isFirstShowUpgrade() ) {
                UserChannelSettings.getInstance( context ).setFirstShowUpgrade( false );
                return true;
            }
        }
        return false;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * Holds the most recently built dialog; each build replaces it.
     */
    private DefaultDialog updateDialog;

    /**
     * Without upgradeInfo, builds a "no new version" dialog with a single OK button. With it,
     * shows the version name and detail: the positive button opens the store page and the negative
     * button means later. Every close path resets promptShown and finishes the activity unless it
     * is a ThemeManageActivity.
     */
    public DefaultDialog buildUpgradeDialog( final Activity activity ) {
        updateDialog = new DefaultDialog( activity ) {

            @Override
            public void onBackPressed() {
                super.onBackPressed();
                promptShown = false;
                // When suggest is 1, backing out sends the toucher_kill_self broadcast.
                if ( upgradeInfo != null && upgradeInfo.getSuggest() == 1 ) {
                    activity.sendBroadcast( new Intent( "toucher_kill_self" ) );
                }
                // 如果是Additionthemes页，就不结束了
                if ( activity instanceof ThemeManageActivity ) {

                } else {
                    activity.finish();
                }
            }
        };

        String targetText = null;
        View.OnClickListener listener = null;
        if ( upgradeInfo == null ) {
            updateDialog.setTitle( R.string.setting_check_update );
            updateDialog.setNegativeVisibility( View.GONE );
            updateDialog.setContentText( R.string.check_update_no_new_version );
            targetText = activity.getString( R.string.ok );
            listener = new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    promptShown = false;
                    updateDialog.dismiss();
                    // 如果是Additionthemes页，就不结束了
                    if ( activity instanceof ThemeManageActivity ) {

                    } else {
                        activity.finish();
                    }
                }
            };
        } else {
            updateDialog.setTitle( R.string.setting_check_update );
            // Version text, a newline, then detail. An empty detail from optString leaves a blank
            // last line.
            updateDialog.setContentText( activity.getString( R.string.check_update_new_version,
                    upgradeInfo.getVersionName() )
                    + "\n" + upgradeInfo.getDetail() );
            targetText = activity.getString( R.string.check_update_title );

            listener = new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    promptShown = false;
                    AppLauncherUtils.openMarket( activity,
                            "market://details?id=com.sytadex.go.toucherpro" );
                    // 如果是Additionthemes页，就不结束了
                    if ( activity instanceof ThemeManageActivity ) {

                    } else {
                        activity.finish();
                    }

                }
            };

            updateDialog.setNegativeVisibility( View.VISIBLE );
            updateDialog.setNegativeButton( R.string.check_updat_later, new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    updateDialog.dismiss();
                    promptShown = false;
                    // As with back, declining an upgrade with suggest 1 sends the
                    // toucher_kill_self broadcast.
                    if ( upgradeInfo.getSuggest() == 1 ) {
                        activity.sendBroadcast( new Intent( "toucher_kill_self" ) );
                    }
                    // 如果是Additionthemes页，就不结束了
                    if ( activity instanceof ThemeManageActivity ) {

                    } else {
                        activity.finish();
                    }

                }
            } );

        }
        // Both branches share this single positive-button assignment, with the label and action
        // chosen above.
        updateDialog.setPositiveButton( targetText, listener );
        return updateDialog;
    }

    public boolean showUpgradeDialogIfNeeded( Activity activity ) {

        if ( shouldShowUpgrade( activity ) ) {
            buildUpgradeDialog( activity );
            // With outside touches disabled, only the buttons or back can close the dialog, so one
            // of the reset paths always runs.
            updateDialog.setCanceledOnTouchOutside( false );
            updateDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Registers this manager as the resource provider. A listener set with setListener before the
     * reply arrives is the one notified.
     */
    public void registerThemeListener( Context context ) {
        ThemeDownloadManager.getInstance( context ).applyTheme( this );
    }

    public void dismissUpgradeDialog() {
        if ( updateDialog != null ) {
            updateDialog.dismiss();
            // Resetting promptShown lets shouldShowUpgrade show the prompt again later.
            promptShown = false;
            updateDialog = null;
        }
    }
}

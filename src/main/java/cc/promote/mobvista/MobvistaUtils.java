/*
 * Wraps the ad SDK's app wall behind static calls that share one stored WallConfig. init sets two
 * SDK flags, initialises the SDK with the config's key, secret and app id, and then stores the
 * config. preload, setPrivacyAuthority and openWall each read that stored config and only log an
 * error when it is null, so init must have finished first. openWall takes the handler's properties
 * for the unit id, overlays the config's colors and resource ids, and starts the wall.
 */
package cc.promote.mobvista;

import android.content.Context;
import android.util.Log;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;

import java.util.HashMap;
import java.util.Map;

public class MobvistaUtils {

    /**
     * Null until init completes; the other three methods check it before touching the SDK.
     */
    private static WallConfig adapter;
    public static void init(Context context, WallConfig wallAdapter) {
        if (wallAdapter == null) {
            Log.e("MobvistaUtils", "Adapter is null, please provide your own mobvista app wallapdater");
            return;
        }
        // These static flags are set before the SDK instance is fetched and initialised, so they
        // are already in place when init runs.
        MobVistaConstans.INIT_UA_IN = false;
        MobVistaConstans.PRELOAD_RESULT_IN_SUBTHREAD = true;
        MobVistaSDK mobVistaSDK = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, String> map = mobVistaSDK.getMVConfigurationMap(wallAdapter.getAppKey(), wallAdapter.getAppSecret());
        // The map comes from the SDK, built from key and secret; the app id is added to it before
        // init.
        map.put("applicationID", wallAdapter.getAppId());
        mobVistaSDK.init(map, context);
        // Stored last, so if any SDK call above throws, the config stays null and later calls keep
        // refusing.
        adapter = wallAdapter;
    }

    public static void preload() {
        if (adapter == null) {
            Log.e("MobvistaUtils", "Adapter is null, please provide your own mobvista app wallapdater");
            return;
        }
        MobVistaSDK mobVistaSDK = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> properties = new HashMap<>();
        properties.put("layout_type", 3);
        // Preloads for the same unit id that openWall later opens.
        properties.put("unit_id", adapter.getUnitId());
        mobVistaSDK.preload(properties);
    }

    public static void setPrivacyAuthority(Context context, boolean authority) {
        if (adapter == null) {
            Log.e("MobvistaUtils", "Adapter is null, please provide your own mobvista app wallapdater");
            return;
        }
        // The boolean is sent as 1 when granted and 0 otherwise.
        MobVistaSDKFactory.getMobVistaSDK().setUserPrivateInfoType(context, "authority_all_info", authority ? 1 : 0);
    }

    public static void openWall(Context context) {
        if (adapter == null) {
            Log.e("MobvistaUtils", "Adapter is null, please provide your own mobvista app wallapdater");
            return;
        }
        try {
            // Starts from the handler's own properties for this unit, then overrides the styling
            // keys with the config's values.
            Map<String, Object> properties = MvWallHandler.getWallProperties(adapter.getUnitId());
            properties.put("wall_title_background_color", adapter.getTitleBackgroundColor());
            properties.put("wall_tab_background_id", adapter.getTabBackgroundId());
            properties.put("wall_tab_line_background_id", adapter.getTabLineBackgroundId());
            properties.put("wall_navigation_color", adapter.getNavigationColor());
            properties.put("wall_status_color", adapter.getStatusColor());
            properties.put("wall_tab_selected_text_color", adapter.getTabSelectedTextColor());
            properties.put("wall_tab_unselected_text_color", adapter.getTabUnselectedTextColor());
            new MvWallHandler(properties, context).startWall();
        } catch (Exception e) {
            Log.e("MVActivity", "", e);
        }
    }
}

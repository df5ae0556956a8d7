package com.cc.promote;

import android.content.Context;

import com.cc.promote.config.PromoteConfig;
import com.cc.promote.e.AdInfoExtended;
import com.cc.promote.util.InstalledAppChecker;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteConfigLoader {

    private AdInfoExtended promoteItem;
    public static PromoteConfigLoader instance;

    /**
     * Config is parsed once per process; later changes are not seen until instance is cleared.
     */
    public static synchronized PromoteConfigLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PromoteConfigLoader();
            instance.loadConfig(context);
        }
        return instance;
    }

    public AdInfoExtended getPromoteItem() {
        return promoteItem;
    }

    private void loadConfig(Context context) {
        String config = PromoteConfig.getPromoteApps(context);
        // Empty or "[]" config leaves promoteItem null.
        if (!config.equals("") && !config.equals("[]")) {
            try {
                JSONArray jsonArray = new JSONArray(config);
                ArrayList<AdInfoExtended> promoteItems = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    AdInfoExtended item = new AdInfoExtended();
                    // Any missing key throws JSONException, dropping the whole list and leaving
                    // promoteItem null.
                    item.marketUrl = obj.getString("marketurl");
                    item.packageName = obj.getString("package");
                    item.adName = obj.getString("ad_name");
                    promoteItems.add(item);
                }
                promoteItem = pickRandomItem(context, promoteItems);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private AdInfoExtended pickRandomItem(Context context, ArrayList<AdInfoExtended> promoteItems) {
        int size = promoteItems.size();
        if (size > 0) {
            Random random = new Random();
            int randomIndex = random.nextInt(size);
            AdInfoExtended item = promoteItems.get(randomIndex);
            // Installed or filtered candidates are removed and the pick retried; recursion depth
            // is at most the list size, and null results when all are rejected.
            if (InstalledAppChecker.getInstance().isInstalled(context, item.packageName)
                    || PromoteConfig.isPackageFiltered(context,
                    item.packageName,
                    2)) {
                promoteItems.remove(randomIndex);
                return pickRandomItem(context, promoteItems);
            } else {
                return item;
            }
        } else {
            return null;
        }
    }
}

/*
 * Supplies SDK credentials, the ad unit id, and the colors and resource ids that openWall applies
 * to the wall.
 */
package cc.promote.mobvista;

public interface WallConfig {

    String getAppKey();
    String getAppSecret();
    String getAppId();
    String getUnitId();

    int getTitleBackgroundColor();
    int getTabBackgroundId();
    int getTabLineBackgroundId();
    int getNavigationColor();
    int getStatusColor();
    String getTabSelectedTextColor();
    String getTabUnselectedTextColor();
}

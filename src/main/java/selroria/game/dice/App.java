/*
 * Holds the site address as a mutable static that the tests compare loaded URLs against.
 */
package selroria.game.dice;

import android.app.Application;

public class App extends Application {
    // 游戏站点的真实地址未知，这里指向本机
    public static String siteUrl = "http://localhost:8080/";
}

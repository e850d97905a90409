/*
 * Holds app-wide switches and the choice of which server host the app talks to, kept as a mutable
 * HostType value.
 */
package cn.calnelor.baselibrary;

public class Const {

    public static final boolean DEBUG = false;

    //日志是否开启
    public static final boolean LOG = false;

    //联系商家的联系电话
    public static final String SERVER_CONTACT = "4000000000";

    /**
     * This is not final: with DEBUG false it starts as Real, and other code may reassign it at run
     * time.
     */
    public static HostType HOST_TYPE = DEBUG ? HostType.Debug : HostType.Real;

    public enum HostType {
        Debug("192.168.1.100"),
        Prepare("www.shop-host.example"),
        Real("www.shop-host.example");

        private String host;

        HostType(String host){
            this.host = host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }
    }
}

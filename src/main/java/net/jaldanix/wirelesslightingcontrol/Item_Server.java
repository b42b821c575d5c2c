/*
 * Holds the name, description, IP address, port and MAC address of one server as plain strings,
 * all set by the constructor and each replaceable through its setter.
 */
package net.jaldanix.wirelesslightingcontrol;

public class Item_Server {

    public static final  String TAG  = "Item_Server";

    private String strName;
    private String strDesc;
    private String strIP;
    /**
     * Kept as text, so nothing parses or range-checks the port; a caller needing a number must
     * convert it and handle bad input.
     */
    private String strPort;
    private String strMac;

    public Item_Server(String strName, String strDesc, String strIP, String strPort, String strMac){
        this.strName = strName;
        this.strDesc = strDesc;
        this.strIP = strIP;
        this.strPort = strPort;
        this.strMac = strMac;
    }

    public String getName(){
        return strName;
    }
    public void setName(String strName){
        this.strName = strName;
    }

    public void setDesc(String strDesc){
        this.strDesc = strDesc;
    }
    public String getDesc(){
        return strDesc;
    }

    public void setIP(String strIP){
        this.strIP = strIP;
    }
    public String getIP(){
        return strIP;
    }

    public void setPort(String strPort){
        this.strPort = strPort;
    }
    public String getPort(){
        return strPort;
    }

    public void setMac(String strMac) {
        this.strMac = strMac;
    }
    public String getMac() {
        return strMac;
    }
}

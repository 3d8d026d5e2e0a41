/*
 * Holds one DNS entry that Gson fills from JSON, each field bound to the key in its SerializedName
 * annotation; the no-argument constructor lets Gson create an instance before setting fields.
 */
package com.weltevel.tv.dns;

import com.google.gson.annotations.SerializedName;

public class DnsBean {
    @SerializedName("uid") public int uid;
    /**
     * showName is the text DNSListAdapter shows for each row.
     */
    @SerializedName("showName") public String showName;
    @SerializedName("dnsName") public String dnsName;
    @SerializedName("dnsIp") public String dnsIp;
    @SerializedName("dnsIp1") public String dnsIp1;
    public DnsBean() {
    }

    public DnsBean(int uid, String showName, String dnsName, String dnsIp, String dnsIp1) {
        this.uid = uid;
        this.showName = showName;
        this.dnsName = dnsName;
        this.dnsIp = dnsIp;
        this.dnsIp1 = dnsIp1;
    }
}

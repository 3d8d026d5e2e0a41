package com.galvilor.core.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves every name to one address: the given one, or the address the system property
 * galvilor.fixedDns names (so that a run can point it at this machine).
 */
public class FixedDns implements Dns {

    private final String ip;

    public FixedDns(String ip) {
        this.ip = ip;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Collections.singletonList(InetAddress.getByName(System.getProperty("galvilor.fixedDns", ip)));
    }
}

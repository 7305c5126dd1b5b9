package com.app.bfb.base.entities;

import java.util.List;

/** The server's backup domains and the detection hosts that tell whether the network is up at all. */
public class BackupDomainInfo {
    public List<BackupDomainItem> domains;
    public List<BackupDomainItem> detections;

    public static class BackupDomainItem {
        public String addr;
        public boolean enable;

        public boolean isEnable() {
            return enable;
        }
    }
}

/*
 * Holds app-wide settings: terms acceptance, API server, archive limits, device role, language and
 * background running.
 */
package com.talvovio.ipcamerarecorder;

public class GlobalConfig {
    public boolean termsAccepted;
    public int apiServer;

    public int archiveDayCnt;

    public int archiveFreeMB;

    public int deviceRole;

    public String archivePath;

    public String language;

    public boolean runInBackground;
}

/*
 * Callback interface that is handed each DownloadInfo after its state changes.
 */
package com.tallalix.download;

import com.tallalix.download.core.DownloadInfo;

public interface DownloadListener {
    void onInfoChanged(DownloadInfo info);
}

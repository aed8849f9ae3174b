/*
 * Relays download state changes to the owning DownloadService, picking its callback by the info's
 * status code.
 */
package com.tallalix.download.service;

import com.tallalix.download.DownloadListener;
import com.tallalix.download.core.DownloadInfo;

final class DownloadStateListener implements DownloadListener {

    final DownloadService service;

    DownloadStateListener(DownloadService downloadService) {
        service = downloadService;
    }

    @Override
    public final void onInfoChanged(DownloadInfo downloadInfo) {
        // Status 1 calls onTaskProgress without the info, 2 and 3 pass it to success or failure;
        // any other status is ignored.
        switch (downloadInfo.getStatus()) {
            case 1:
                service.onTaskProgress();
                break;
            case 2:
                service.onTaskSucceeded(downloadInfo);
                break;
            case 3:
                service.onTaskFailed(downloadInfo);
                break;
        }
    }
}

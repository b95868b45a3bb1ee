package com.jalrilio.filedownloader;

import androidx.core.content.FileProvider;

/**
 * Shares the downloaded files (authority {@code <package>.jalrilio_file_downloader_provider}).
 */
public class FileDownloaderFileProvider extends FileProvider {
}

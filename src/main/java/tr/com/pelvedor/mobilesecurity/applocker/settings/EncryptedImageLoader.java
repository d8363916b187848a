package tr.com.pelvedor.mobilesecurity.applocker.settings;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncryptedImageLoader extends BaseImageDownloader {
    private static final String SCHEME_NAME = "encrypted";
    public static final String ENCRYPTED_URL_PREFIX = "encrypted://";

    public EncryptedImageLoader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String fileUri, Object extra) throws IOException {
        if (fileUri.startsWith(ENCRYPTED_URL_PREFIX)) {
            fileUri = fileUri.substring(ENCRYPTED_URL_PREFIX.length());
            byte[] decryptedContent = GcmFileVault.getInstance().decryptFile(fileUri, true);
            // The whole decrypted file sits in memory before decoding.
            return new ByteArrayInputStream(decryptedContent);
        }

        return super.getStreamFromOtherSource(fileUri, extra);
    }
}

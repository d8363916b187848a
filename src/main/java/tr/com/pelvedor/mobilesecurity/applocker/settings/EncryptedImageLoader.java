package tr.com.pelvedor.mobilesecurity.applocker.settings;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncryptedImageLoader extends c.c.a.c.m.a_2 {
    private static final String SCHEME_NAME = "encrypted";
    public static final String ENCRYPTED_URL_PREFIX = "encrypted://";

    public EncryptedImageLoader(Context context) {
        super(context);
    }

    @Override
    protected InputStream i(String fileUri, Object extra) throws IOException {
        if (fileUri.startsWith(ENCRYPTED_URL_PREFIX)) {
            fileUri = fileUri.substring(ENCRYPTED_URL_PREFIX.length());
            byte[] decryptedContent = GcmFileVault.getInstance().decryptFile(fileUri, true);
            return new ByteArrayInputStream(decryptedContent);
        }

        return super.i(fileUri, extra);
    }
}

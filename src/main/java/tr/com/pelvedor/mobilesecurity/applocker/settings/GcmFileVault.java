/*
 * Keeps pictures in a hidden ".ACME" folder on external storage as "<uuid>.caplef" files. Each
 * file is AES-GCM encrypted under a key derived from a fixed prefix plus the password reset
 * account and a per-file random salt. encryptFile writes the vault file, inserts an
 * EncryptedPicture record keyed by the UUID with the original path, and deletes the original.
 * decryptFile reads a file back and can add it to the in-memory entries list that a caller
 * displays. restoreToGallery and removeVaultFile take a name with or without the suffix and remove
 * the file, its repository record and its entry together. Several methods share the entries list,
 * which only clearEntries resets.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;
import tr.com.pelvedor.mobilesecurity.applocker.model.VaultFile;
import tr.com.pelvedor.mobilesecurity.applocker.model.picture.EncryptedPicture;

public class GcmFileVault {
    private static volatile GcmFileVault instance = null;
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The tag length is given in bits: 128 bits, so GCM appends 16 tag bytes to each ciphertext.
     */
    private static final int GCM_TAG_LENGTH = 16 * 8;
    private static final int GCM_IV_LENGTH = 12;
    private static final int SALT_LENGTH = 16;
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    /**
     * The password is read once in the constructor, so a later change to the reset account is not
     * seen by an existing instance.
     */
    private String password;
    /**
     * Vault files listed through decryptFile with listFile set. Remove and restore drop matching
     * entries by file name.
     */
    private ArrayList<VaultFile> entries;

    public GcmFileVault() {
        password = "ACME" + AppSettings.getInstance().getPasswordResetAccount();
        entries = new ArrayList<>();
    }

    public static GcmFileVault getInstance() {
        if (instance == null) {
            synchronized (GcmFileVault.class) {
                if (instance == null) {
                    instance = new GcmFileVault();
                }
            }
        }
        return instance;
    }


    public void clearEntries() {
        entries = new ArrayList<>();
    }

    /**
     * Decrypts without adding the file to entries.
     */
    public byte[] readDecrypted(String filePath)  {
        return decryptFile(filePath, false);
    }

    /**
     * Returns the plaintext, or null when the file does not exist or any step throws. That
     * includes a wrong key or altered bytes, which fail GCM tag checking in doFinal.
     */
    public byte[] decryptFile(String filePath, boolean listFile)  {
        byte[] plainPhotoBytes;
        try {
            File fileToEncrypt = new File(filePath);
            if(!fileToEncrypt.exists()) return null;
                //crate a FileInputStream instance
            FileInputStream fis = new FileInputStream(fileToEncrypt);
            byte[] read = new byte[(int)fileToEncrypt.length()];
            fis.read(read);
            fis.close();

            // stored layout: IV, salt, ciphertext
            ByteBuffer byteBuffer = ByteBuffer.wrap(read);

            // A file shorter than the 12 IV bytes plus 16 salt bytes makes these reads throw, and
            // the method returns null.
            byte iv[] = new byte[GCM_IV_LENGTH];
            byteBuffer.get(iv);

            byte salt[] = new byte[SALT_LENGTH];
            byteBuffer.get(salt);

            byte[] encryptedPhotoBytes = new byte[byteBuffer.remaining()];

            byteBuffer.get(encryptedPhotoBytes);

            // The stored salt recreates the key used at encryption, since the key itself is never
            // written.
            SecretKey key = deriveKey(salt);

            final Cipher decryptionCipher = Cipher.getInstance(TRANSFORMATION);
            decryptionCipher.init(Cipher.DECRYPT_MODE, key, createParams(iv));
            plainPhotoBytes = decryptionCipher.doFinal(encryptedPhotoBytes);
            // The entry is added only after decryption succeeds, so entries lists only files that
            // decrypt under the current password.
            if(listFile){
                String name = fileToEncrypt.getName();
                entries.add(new VaultFile(name,fileToEncrypt.getAbsolutePath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            plainPhotoBytes = null;
        }
        return plainPhotoBytes;
    }

    /**
     * PBKDF2 with HMAC-SHA1, 100 iterations and a 256-bit output gives an AES-256 key. The same
     * password and salt always give the same key.
     */
    private SecretKey deriveKey(byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 100, 256);
        return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    }

    private AlgorithmParameterSpec createParams(byte iv[]) {
        // Below Lollipop a plain IvParameterSpec is passed; from Lollipop on, GCMParameterSpec
        // carries the 128-bit tag length.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new IvParameterSpec(iv) : new GCMParameterSpec(GCM_TAG_LENGTH, iv);
    }

    private byte[] randomBytes(int length) {
        byte bytes[] = new byte[length];
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Deletes a vault file without restoring it. It returns false, changing nothing else, if the
     * folder or file is missing or deletion fails.
     */
    public boolean removeVaultFile(String givenName) {
        if(givenName.endsWith(".caplef")){
            // Strips the 7-character suffix: "id.caplef" becomes "id", the UUID used as the
            // repository key.
            givenName = givenName.substring(0, givenName.length() - 7);
        }
        // The record is looked up before the file is deleted and is removed only after the delete
        // succeeds.
        EncryptedPicture ep = DataManager.getInstance().getRepository().findById(givenName);
        String pathString = File.separator + ".ACME";
        File newFile = new File(Environment.getExternalStorageDirectory() + pathString);
        if(!newFile.exists()) {
            return false;
        }
        File toBeDeleted = new File(newFile + File.separator + givenName + ".caplef");
        if(!toBeDeleted.exists()) return false;
        if(!toBeDeleted.delete()) return false;
        VaultFile toRemove=null;
        for (VaultFile entry: entries) {
            // Entries hold the on-disk file name, so the suffix is added back for the comparison.
            if(FileNames.equalsNullSafe(entry.getName(), givenName + ".caplef")){
                toRemove = entry;
                break;
            }
        }
        if(toRemove!=null){
            entries.remove(toRemove);
        }

        if(ep != null) {
            DataManager.getInstance().getRepository().deleteById(ep.getId());
        }
        return true;
    }

    /**
     * Returns the new vault path, or null if any step throws. The original file is deleted only as
     * the final step, so a failure leaves it in place.
     */
    public String encryptFile(String filePath, UUID givenUuid) {
        Cipher encryptionCipher;
        String pathString = File.separator + ".ACME";
        String encryptionName = givenUuid.toString() + ".caplef";
        try {
            File newFile = new File(Environment.getExternalStorageDirectory() + pathString);
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
            String newPath = newFile + File.separator + encryptionName;

            File fileToEncrypt = new File(filePath);
            //crate a FileInputStream instance
            FileInputStream fis = new FileInputStream(fileToEncrypt);
            byte[] read = new byte[(int)fileToEncrypt.length()];
            fis.read(read);
            fis.close();
            // A new salt and IV are drawn for every file, so each file gets its own key and nonce.
            final byte[] salt = randomBytes(SALT_LENGTH);
            final byte[] iv = randomBytes(GCM_IV_LENGTH);
            final SecretKey key = deriveKey(salt);
            encryptionCipher = Cipher.getInstance(TRANSFORMATION);
            encryptionCipher.init(Cipher.ENCRYPT_MODE, key, createParams(iv));
            final byte[] encryptedPhotoBytes = encryptionCipher.doFinal(read);
            // The file holds the IV, then the salt, then the ciphertext with its tag. A 1000-byte
            // picture becomes 12 + 16 + 1016 = 1044 bytes.
            final ByteBuffer outputBuffer = ByteBuffer.allocate(iv.length + salt.length + encryptedPhotoBytes.length);

            outputBuffer.put(iv);
            outputBuffer.put(salt);
            outputBuffer.put(encryptedPhotoBytes);
            byte []writingBuffer = outputBuffer.array();
            FileOutputStream fos = new FileOutputStream(newPath);
            fos.write(writingBuffer);
            fos.flush();
            fos.close();
            // The record keeps the full original path. For "/x/a.jpg", the name is "/x/a" and the
            // extension ".jpg".
            String pictureName = FileNames.stripExtension(filePath);
            String pictureExtension = FileNames.getExtension(filePath);
            EncryptedPicture ep = new EncryptedPicture(givenUuid, filePath, pictureName, pictureExtension);
            DataManager.getInstance().getRepository().insert(ep);
            final File file = new File(filePath);
            // A failed delete is not reported; the vault path is still returned.
            if(file.delete()){
                Log.d("Acme Locker", "file deleted");
            }
            return newPath;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public ArrayList<VaultFile> getEntries() {
        return entries;
    }

    private String newPhotoName() {
        // Names follow "JPEG_" plus the yyyyMMdd_HHmmss pattern. If that is taken, "_1", "_2" and
        // so on are appended until a free name in Pictures is found.
        String stamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = stamp + ".jpg";
        // A picture restored earlier in the same second keeps its file.
        for (int i = 1; new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageFileName).exists(); i++)
            imageFileName = stamp + "_" + i + ".jpg";
        return imageFileName;
    }

    /**
     * Decrypts a vault file back to readable storage. It returns false if the folder or file is
     * missing, decryption fails or writing fails.
     */
    public boolean restoreToGallery(String givenName) {
        if(givenName.endsWith(".caplef")){
            givenName = givenName.substring(0, givenName.length() - 7);
        }
        EncryptedPicture ep = DataManager.getInstance().getRepository().findById(givenName);
        String pathString = File.separator + ".ACME";
        File newFile = new File(Environment.getExternalStorageDirectory() + pathString);
        if(!newFile.exists()) return false;
        File toRestore = new File(newFile + File.separator + givenName + ".caplef");
        if(!toRestore.exists()) return false;
        // Decryption happens before anything is written or deleted. On failure, the vault file,
        // record and entry all stay.
        byte [] restoreBytes = readDecrypted(toRestore.getAbsolutePath());
        if (restoreBytes == null) return false;
            try {
                String restorePath;
                // With a record, the picture returns to its original path; without one, it gets a
                // fresh name in Pictures.
                if(ep != null) {
                    restorePath = ep.getFilePath();
                } else {
                    restorePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + newPhotoName();
                }
                FileOutputStream fos = new FileOutputStream(restorePath);
                fos.write(restoreBytes);
                fos.flush();
                fos.close();
                // The scan lets the gallery pick up the restored file. The completion listener
                // does nothing.
                MediaScannerConnection.scanFile(BaseApplication.getAppContext(), new String[]{restorePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // A write failure leaves the vault file, record and entry intact so the restore
                // can be retried.
                return false;
            }
        // Cleanup runs only after the plaintext is safely on disk: the record first, then the
        // entry, then the vault file, whose delete result is ignored.
        if(ep != null) {
            DataManager.getInstance().getRepository().deleteById(ep.getId());
        }
        VaultFile toRemove=null;
        for (VaultFile entry: entries) {
            if(FileNames.equalsNullSafe(entry.getName(), givenName + ".caplef")){
                toRemove = entry;
                break;
            }
        }
        if(toRemove!=null){
            entries.remove(toRemove);
        }
        toRestore.delete();
        return true;
    }

}

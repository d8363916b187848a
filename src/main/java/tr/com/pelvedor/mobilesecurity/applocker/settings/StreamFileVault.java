/*
 * Keeps pictures in the same hidden ".ACME" folder as files named by the bare UUID. All files use
 * one AES key that each new instance derives from a fixed prefix plus the password reset account.
 * No IV or salt is stored, and the default "AES" transformation is used. encryptFile writes the
 * file, inserts an EncryptedPicture record and deletes the original. decodeImage turns a vault
 * file into a Bitmap, either for listing into entries or for a one-shot view that deletes the file
 * afterwards. readDecryptedBytes gives raw plaintext. restoreToGallery writes the picture back and
 * reports the result as a NamedFlag. removeVaultFile deletes the file, record and entry without
 * restoring.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;
import tr.com.pelvedor.mobilesecurity.applocker.model.NamedFlag;
import tr.com.pelvedor.mobilesecurity.applocker.model.VaultFile;
import tr.com.pelvedor.mobilesecurity.applocker.model.picture.EncryptedPicture;

public class StreamFileVault {
    private static volatile StreamFileVault instance = null;


    /**
     * The key is null if deriveKey failed. Building a SecretKeySpec from it then throws, so every
     * encrypt and decrypt call returns null.
     */
    private byte[] key;
    private ArrayList<VaultFile> entries;


    /**
     * The key is never stored; each new instance derives it again from the password string.
     */
    public StreamFileVault() {
        this.key = deriveKey("ACME" + AppSettings.getInstance().getPasswordResetAccount());
        this.entries = new ArrayList<>();

    }

    /**
     * The UTF-8 password bytes seed a SHA1PRNG that drives KeyGenerator, and the 16 bytes of the
     * generated key are returned. It returns null if any step throws.
     */
    private byte[] deriveKey(String pass) {
        try {
            byte[] key = pass.getBytes("UTF-8");


            final KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // This names the "Crypto" provider explicitly. If that provider is absent, getInstance
            // throws and the method returns null.
            final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(key);
            kgen.init(128, sr);

            final SecretKey skey = kgen.generateKey();
            return skey.getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same naming as in GcmFileVault: a timestamp name in Pictures, with "_1", "_2" and so on
     * appended until the name is free.
     */
    private String newPhotoName() {
        String stamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = stamp + ".jpg";
        // A picture restored earlier in the same second keeps its file.
        for (int i = 1; new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageFileName).exists(); i++)
            imageFileName = stamp + "_" + i + ".jpg";
        return imageFileName;
    }

    public static StreamFileVault getInstance() {
        if (instance == null) {
            synchronized (StreamFileVault.class) {
                if (instance == null) {
                    instance = new StreamFileVault();
                }
            }
        }
        return instance;
    }


    public void clearEntries() {
        this.entries = new ArrayList<>();
    }

    /**
     * Returns the decoded Bitmap, or null when decryption or image decoding fails.
     */
    public Bitmap decodeImage(File toOpen, boolean listFile)  {
        byte[] decodedBytes = null;
        Bitmap bmp = null;
        try (InputStream is = new FileInputStream(toOpen.getAbsolutePath())) {
            SecretKeySpec skeySpec = new SecretKeySpec(this.key, "AES");

            // The cipher is initialized from the key alone, so a file holds only ciphertext and
            // every file uses the same parameters.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            CipherInputStream cis = new CipherInputStream(is, cipher);
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            int read;
            byte[] buf = new byte[4096];

            // The whole plaintext is collected in memory before decoding, in 4096-byte reads.
            while ((read = cis.read(buf, 0, buf.length)) != -1) {
                writer.write(buf, 0, read);
            }
            writer.flush();

            decodedBytes = writer.toByteArray();

            cis.close();
            is.close();

            // decodeByteArray returns null for bytes that are not an image, which controls whether
            // the file is listed below.
            bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            // When listing, only files that decode to an image are added to entries.
            if(listFile) {
                if (bmp != null) {
                    String name = toOpen.getName();
                    this.entries.add(new VaultFile(name, toOpen.getAbsolutePath()));
                }
            } else {
                // When not listing, the vault file is deleted after one read, even if decoding
                // gave null.
                toOpen.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Same decryption as decodeImage, but it returns the raw bytes and leaves the file alone. It
     * returns null on any failure.
     */
    public byte[] readDecryptedBytes(String fullPath) {
        byte[] decodedBytes = null;
        try (InputStream is = new FileInputStream(fullPath)) {
            SecretKeySpec skeySpec = new SecretKeySpec(this.key, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            CipherInputStream cis = new CipherInputStream(is, cipher);
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            int read;
            byte[] buf = new byte[4096];

            while ((read = cis.read(buf)) >= 0) {
                writer.write(buf, 0, read);
            }
            writer.flush();

            decodedBytes = writer.toByteArray();
            cis.close();
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
            decodedBytes = null;
        }
        return decodedBytes;
    }

    /**
     * The given name is used unchanged as both the file name and the repository key; no suffix is
     * stripped. It returns false if the folder or file is missing or deletion fails.
     */
    public boolean removeVaultFile(String givenName) {
        EncryptedPicture ep = DataManager.getInstance().getRepository().findById(givenName);
        String pathString = File.separator + ".ACME";
        File newFile = new File(Environment.getExternalStorageDirectory() + pathString);
        if(!newFile.exists()) {
            return false;
        }
        // Files written by this class are named by the bare UUID, so file name and record key
        // match.
        File toBeDeleted = new File(newFile + File.separator + givenName);
        if(!toBeDeleted.exists()) return false;
        if(!toBeDeleted.delete()) return false;
        VaultFile toRemove=null;
        for (VaultFile entry: entries) {
            if(FileNames.equalsNullSafe(entry.getName(), givenName)){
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
     * Returns the new vault path, or null if any step throws. The original is deleted only at the
     * end.
     */
    public String encryptFile(String filePath, UUID givenUuid) {

        final String pathString = File.separator + ".ACME";
        // The output has no suffix, unlike the ".caplef" files of GcmFileVault.
        final String encryptionName = givenUuid.toString();
        try {
            final File newFile = new File(Environment.getExternalStorageDirectory() + pathString);
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
            final String newPath = newFile + File.separator + encryptionName;
            SecretKeySpec skeySpec = new SecretKeySpec(this.key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            final File media = new File(filePath);
            FileInputStream fis = new FileInputStream(media);

            final byte[] photoTemp = new byte[(int) media.length()];
            fis.read(photoTemp);
            fis.close();
            final FileOutputStream destinationFile = new FileOutputStream(newPath);
            CipherOutputStream newPhoto = new CipherOutputStream(destinationFile, cipher);
            newPhoto.write(photoTemp);
            // The record keeps the full original path. For "/x/a.jpg", the name is "/x/a" and the
            // extension ".jpg".
            String pictureName = FileNames.stripExtension(filePath);
            String pictureExtension = FileNames.getExtension(filePath);
            EncryptedPicture ep = new EncryptedPicture(givenUuid, filePath, pictureName, pictureExtension);
            DataManager.getInstance().getRepository().insert(ep);
            newPhoto.flush();
            destinationFile.flush();
            // Closing the cipher stream runs the cipher's final step and writes the last block;
            // the file is incomplete until then.
            newPhoto.close();
            destinationFile.close();
            final File file = new File(filePath);
            // A failed delete is not reported; the vault path is still returned.
            if(file.delete()){
                Log.d("Acme Locker", "file deleted");
            }
            return newPath;
        } catch (Exception e) {
            e.printStackTrace();

        }


            // Reached only when an exception was caught above.
            return null;
    }

    public ArrayList<VaultFile> getEntries() {
        return entries;
    }

    /**
     * Returns a NamedFlag with the restored path and true on success. Every failure returns the
     * initial flag: "" and false.
     */
    public NamedFlag restoreToGallery(String givenName) {
        String extension = ".caplef";
        boolean ext;
        // The flag records whether the suffix was given, so the file path and entry name can add
        // it back. The repository key is always the stripped name.
        if (givenName.endsWith(".caplef")) {
            givenName = givenName.substring(0, givenName.length() - 7);
            ext = true;
        } else {
            ext = false;
        }
        NamedFlag retFlag = new NamedFlag("", false);
        // The repository is looked up with the stripped name, since records are keyed by the UUID
        // alone.
        EncryptedPicture ep = DataManager.getInstance().getRepository().findById(givenName);

        String pathString = File.separator + ".ACME";
        File newFile = new File(Environment.getExternalStorageDirectory() + pathString);
        if(!newFile.exists()) {
            return retFlag;
        }

        // "id.caplef" opens ".ACME/id.caplef", while "id" opens ".ACME/id", the form encryptFile
        // writes.
        File toRestore = new File(newFile + File.separator + givenName + (ext ? extension : ""));
        if(!toRestore.exists()) return retFlag;
        byte [] restoreBytes = readDecryptedBytes(toRestore.getAbsolutePath());
        // Decryption failure stops here, before any write or delete.
        if (restoreBytes == null) return retFlag;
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
            MediaScannerConnection.scanFile(BaseApplication.getAppContext(), new String[]{restorePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // The flag is filled once the file is written and the scan is requested; later cleanup
            // does not change it.
            retFlag.name = restorePath;
            retFlag.enabled = true;
        } catch (Exception e) {
            e.printStackTrace();
            return retFlag;
        }
        // Cleanup runs only after a successful write: the record, then the entry, then the vault
        // file, whose delete result is ignored.
        if(ep != null) {
            DataManager.getInstance().getRepository().deleteById(ep.getId());
        }
        VaultFile toRemove=null;
        for (VaultFile entry: entries) {
            // The entry name is rebuilt in the same form as the file name that was opened.
            if(FileNames.equalsNullSafe(entry.getName(), givenName + (ext ? extension : ""))){
                toRemove = entry;
                break;
            }
        }
        if(toRemove!=null){
            entries.remove(toRemove);
        }
        toRestore.delete();
        return retFlag;
    }

}

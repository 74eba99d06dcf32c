/*
 * Runs drama playback as a single shared instance that holds the current player and the path of
 * the last decrypted file. playDrama stops any current player, checks permission through
 * PaymentService, finds the encrypted file via ObbFileService and decrypts it into a cache folder
 * under an MD5-based name. Decryption is skipped when the same drama is asked for again and its
 * decrypted file still exists; otherwise the folder is cleared first, so at most one decrypted
 * drama is kept. The new player starts at once and is muted when a supported device is in silent
 * mode. play, pause, stop and setVolume act on the current player and do nothing before the first
 * playDrama.
 */
package jp.belsalin.cordova.drama.service;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.belsalin.cordova.bill.service.PaymentService;
import jp.belsalin.cordova.bill.service.exception.BillException;
import jp.belsalin.cordova.drama.service.exception.DramaPlayerException;
import jp.belsalin.cordova.obb.service.ObbFileService;
import jp.belsalin.util.AESEncryptUtil;
import jp.belsalin.util.RingerModeChecker;

public class DramaPlayerService {
    private DramaPlayer dramaPlayer;
    private String currentDramaPath;

    private final static DramaPlayerService instance = new DramaPlayerService();

    public static DramaPlayerService getInstance() {
        return instance;
    }

    private DramaPlayerService() {
    }

    /**
     * Synchronized so two calls cannot decrypt into the same cache folder or swap the player at
     * the same time.
     */
    public synchronized void playDrama(String _characterId, String _dramaOrder, File _cacheDir) throws DramaPlayerException, BillException {
        if (dramaPlayer != null) {
            // Halts the previous drama first, so it does not keep sounding if the permission check
            // or decryption below fails.
            dramaPlayer.stop();
        }
        boolean isDramaAllowToPlay = isDramaAllowToPlay(_characterId, _dramaOrder);
        if (!isDramaAllowToPlay) {
            throw DramaPlayerException.getNoPermissionToPlayException();
        }
        String dramaFileObbPath = ObbFileService.getInstance().getDramaFilePath(_characterId, _dramaOrder);
        String dramaDecryptFilePath;
        try {
            dramaDecryptFilePath = getDecryptDramaFilePath(_cacheDir, _characterId, _dramaOrder);
        } catch (NoSuchAlgorithmException e) {
            throw DramaPlayerException.getFileDecryptFailedException(e);
        }
        File dramaFile = new File(dramaDecryptFilePath);
        // For example, asking for the same drama twice skips decryption the second time, unless
        // the cached file has since been deleted.
        if (!dramaDecryptFilePath.equals(currentDramaPath) || !dramaFile.exists()) {
            try {
                // Errors while clearing the cache are ignored; this call also creates the folder
                // when it is missing, so the decrypt step has a place to write.
                deleteDecryptDramaFiles(_cacheDir);
            } catch (Exception e) {
            }
            try {
                AESEncryptUtil.decryptFile(dramaFileObbPath, dramaDecryptFilePath, DRAMA_ENCRYPT_KEY);
            } catch (GeneralSecurityException e) {
                throw DramaPlayerException.getFileDecryptFailedException(e);
            } catch (IOException e) {
                throw DramaPlayerException.getFileDecryptFailedException(e);
            }
        }
        // Guards against decryption that returned without producing a regular file.
        if (!dramaFile.isFile()) {
            throw DramaPlayerException.getFileNoExitException(null);
        }
        // Recorded only after the file is confirmed, so a failed attempt forces decryption on the
        // next call.
        currentDramaPath = dramaDecryptFilePath;
        dramaPlayer = new DramaPlayer(dramaFile);
        dramaPlayer.play();
        // Volume is set after play starts, because setVolume does nothing until a player exists.
        if(RingerModeChecker.isSupportedDevice() && RingerModeChecker.isSilentMode()) {
            setVolume(0.0f);
        }
    }

    public void play() throws DramaPlayerException {
        if (dramaPlayer != null) {
            dramaPlayer.play();
        }
    }

    public void pause() throws DramaPlayerException {
        if (dramaPlayer != null) {
            dramaPlayer.pause();
        }
    }

    public void stop() throws DramaPlayerException {
        if (dramaPlayer != null) {
            dramaPlayer.stop();
        }
    }

    /**
     * Orders containing "sample", "free" or "comment" anywhere are always playable; otherwise
     * ownership is checked through PaymentService.
     */
    public boolean isDramaAllowToPlay(String _characterId, String _dramaOrder) throws BillException {
        if (_dramaOrder.contains("sample") || _dramaOrder.contains("free") || _dramaOrder.contains("comment")) {
            return true;
        }
        PaymentService paymentService = new PaymentService();
        if (_dramaOrder.length() >= 2) {
            // Takes the last two characters; for "ep03" this gives "03", which parses to 3 and
            // makes the character ticket product "jp.belsalin_" + characterId + "_ticket" count as
            // well.
            String orderString = _dramaOrder.substring(_dramaOrder.length() - 2, _dramaOrder.length());
            try {
                int order = Integer.valueOf(orderString);
                // Orders 1 to 9 are also unlocked by the character's ticket
                if (order >= 1 && order <= 9) {
                    String ticketProductId = "jp.belsalin_" + _characterId + "_ticket";
                    if (paymentService.isPurchased(ticketProductId)) {
                        return true;
                    }
                }
            } catch (NumberFormatException e) {
            }
        }
        // For character "c1" and order "ep12" this checks "jp.belsalin_c1_ep12", because 12 is
        // outside the ticket range.
        String dramaProductId = "jp.belsalin_" + _characterId + "_" + _dramaOrder;
        return paymentService.isPurchased(dramaProductId);
    }

    public boolean isPlaying() {
        // Reports false when no drama has been loaded yet.
        return dramaPlayer != null ? dramaPlayer.isPlaying() : false;
    }

    private String getDecryptDramaCacheFolderPath(File _cacheDir) {
        return _cacheDir.getAbsolutePath() + File.separator + DRAMA_DECRYPT_DIR;
    }

    /**
     * With a cache dir of /c this gives /c/ + DRAMA_DECRYPT_DIR + / + the MD5 hex of characterId
     * joined directly to the order, so each drama maps to a fixed file name.
     */
    private String getDecryptDramaFilePath(File _cacheDir, String _characterId, String _dramaOrder) throws NoSuchAlgorithmException {
        StringBuilder dramaFileCachePath = new StringBuilder();
        dramaFileCachePath.append(getDecryptDramaCacheFolderPath(_cacheDir));
        dramaFileCachePath.append(File.separator);
        dramaFileCachePath.append(getMd5Hash(_characterId + _dramaOrder));
        return dramaFileCachePath.toString();
    }

    private String getMd5Hash(String str) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(str.getBytes());
        byte byteData[] = md5.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            // Each byte is written without a leading zero, so a byte 0x0A adds "a" rather than
            // "0a" and names can be shorter than 32 characters; the name stays the same for the
            // same input.
            hexString.append(Integer.toHexString(0xFF & byteData[i]));
        }
        return hexString.toString();
    }

    /**
     * Deletes every file in the decrypt folder when it exists, and creates the folder when it does
     * not.
     */
    private void deleteDecryptDramaFiles(File _cacheDir) {
        File dramaCacheFolder = new File(getDecryptDramaCacheFolderPath(_cacheDir));
        if (dramaCacheFolder.exists()) {
            for (File decryptDramaFile : dramaCacheFolder.listFiles()) {
                decryptDramaFile.delete();
            }
        } else {
            dramaCacheFolder.mkdir();
        }
    }

    public void setVolume(float _volume) {
        if (dramaPlayer != null) {
            dramaPlayer.setVolume(_volume);
        }
    }

    /**
     * Subfolder of the app cache dir that holds decrypted drama files.
     */
    private final static String DRAMA_DECRYPT_DIR = "meikoitmp";
    /**
     * Key given to AESEncryptUtil.decryptFile for every drama file.
     */
    private final static String DRAMA_ENCRYPT_KEY = "YOUR_DRAMA_ENCRYPT_KEY";
}

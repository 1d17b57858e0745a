/*
 * Supplies ExoPlayer with EncryptedFileDataSource instances that all use the key, IV and
 * TransferListener held here. createDataSource is the only path from these stored fields to a
 * source.
 */
package Brand.Player;

import Utill.Tools.EncriptKey;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates one AES/CBC/NoPadding decrypt cipher at construction and passes that same instance to
 * every data source it makes, with the key and IV; opening a source initialises it again.
 */
public class EncryptedFileDataSourceFactory implements DataSource.Factory{

    private Cipher mCipher;
    private SecretKeySpec mSecretKeySpec;
    private IvParameterSpec mIvParameterSpec;
    private TransferListener mTransferListener;

    private ReadBufferListener readBufferListener;


    public EncryptedFileDataSourceFactory(TransferListener listener) {
        String secret = EncriptKey.getAeskey();
        String ivk = EncriptKey.getIv();
        // getBytes() without an argument encodes with the platform default charset.
        SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(),"AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivk.getBytes());
        Cipher cipher = null;
        try{

            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE,secretKeySpec, ivParameterSpec);
        }catch (Exception e){
            // Failure is only printed. If getInstance threw, mCipher ends up null and every source
            // made later receives that null.
            e.printStackTrace();
        }
        mCipher = cipher;
        mSecretKeySpec = secretKeySpec;
        mIvParameterSpec = ivParameterSpec;

        mTransferListener = listener;
    }

    /**
     * Same setup as the one-listener constructor, and it also keeps readBufferListener.
     */
    public EncryptedFileDataSourceFactory(TransferListener listener, ReadBufferListener readBufferListener) {
        String secret = EncriptKey.getAeskey();
        String ivk = EncriptKey.getIv();
        SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(),"AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivk.getBytes());
        Cipher cipher = null;
        try{

            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE,secretKeySpec, ivParameterSpec);
        }catch (Exception e){
            e.printStackTrace();
        }
        mCipher = cipher;
        mSecretKeySpec = secretKeySpec;
        mIvParameterSpec = ivParameterSpec;

        mTransferListener = listener;
        this.readBufferListener = readBufferListener;
    }
    /**
     * Stores the caller's objects as given without initialising the cipher; each source's open
     * initialises it before use.
     */
    public EncryptedFileDataSourceFactory(Cipher cipher,SecretKeySpec secret,IvParameterSpec ivk,TransferListener listener) {
        mCipher = cipher;
        mSecretKeySpec = secret;
        mIvParameterSpec = ivk;
        mTransferListener = listener;
    }
    @Override
    public EncryptedFileDataSource createDataSource() {
        return new EncryptedFileDataSource(mCipher,mSecretKeySpec,mIvParameterSpec,mTransferListener);
    }

}

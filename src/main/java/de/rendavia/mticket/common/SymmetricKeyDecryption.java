package de.rendavia.mticket.common;

import de.rendavia.mticket.backend.BackendManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SymmetricKeyDecryption
{
    private static final String AES_ALGORITHM               = "AES";
    private static final String TAG                         = "SymmetricKeyDecryption";
    private static final String CIPHER_TRANSFORMATION       = "AES/CBC/NoPadding";

    public static Key getAESKey()
    {
        Key aesKey;
        byte[] keyBuffer;

        byte[] originalKey = BackendManager.getActiveBackend().getAPIKey().getBytes();

        if ( originalKey.length <= 16 ) // use a 128-bit key as we have at most 16 bytes in the API key string
        {
            keyBuffer = Arrays.copyOf( originalKey, 16 );
        }
        else if ( originalKey.length <= 24 ) // use a 192-bit key as we have at most 24 bytes in the API key string
        {
            keyBuffer = Arrays.copyOf( originalKey, 24 );
        }
        else // use a 256-bit key as we have more than 24 bytes in the API key string
        {
            keyBuffer = Arrays.copyOf( originalKey, 32 );
        }

        aesKey = new SecretKeySpec( keyBuffer, AES_ALGORITHM );

        return aesKey;
    }

    /** Decrypts a given byte array with a given Key which must always be a 128, 192 or 256-bit AES key.
     *  The returned byte[] is padded with NUL characters until the size divides by the blocksize of the AES algorithm
     *
     * @param encryptedResponse The byte[] which should be decrypted
     * @param key                A valid Key which may have a size of 128, 192 or 256 bits
     * @return The padded byte array which was decrypted or null if an error occured.
     */
    public static byte[] decrypt( byte[] encryptedResponse, Key key )
    {
        byte[] decryptedResponse = null;


        try
        {
            final Cipher cipher = Cipher.getInstance( CIPHER_TRANSFORMATION );
            byte[]              iv = new byte[ cipher.getBlockSize() ];

            cipher.init( Cipher.DECRYPT_MODE, key, new IvParameterSpec( iv ) );

            decryptedResponse = cipher.doFinal( encryptedResponse );
        }
        catch ( NoSuchAlgorithmException e )
        {
            e.printStackTrace();
        }
        catch ( NoSuchPaddingException e )
        {
            e.printStackTrace();
        }
        catch ( InvalidKeyException e )
        {
            e.printStackTrace();
        }
        catch ( IllegalBlockSizeException e )
        {
            e.printStackTrace();
        }
        catch ( BadPaddingException e )
        {
            e.printStackTrace();
        }
        catch ( InvalidAlgorithmParameterException e )
        {
            e.printStackTrace();
        }

        return decryptedResponse;
    }

    public static String gunzip( byte[] gzipBuf ) throws IOException
    {
    	final int BUF_SIZE = 32;
    	
        StringBuilder           builder = new StringBuilder();
        final ByteArrayInputStream  bis = new ByteArrayInputStream( gzipBuf );
        GZIPInputStream         gzipIn  = null;
        
        try
        {
	        byte[] buffer = new byte[ BUF_SIZE ];
	        int realSize = 0;
	        
	        gzipIn = new GZIPInputStream( bis, BUF_SIZE );
	        
	        final ByteArrayOutputStream out = new ByteArrayOutputStream();
	        
	        while ( (realSize = gzipIn.read(buffer)) != -1 )
	        {
	            out.write( buffer, 0, realSize );
	        }
	        
	        builder.append( new String( out.toByteArray() ) );
        }
        finally
        {
        	try
        	{
        		if ( gzipIn != null )
        			gzipIn.close();
        		
        		bis.close();
        	}
        	catch ( final IOException ignored )
        	{
        		ignored.printStackTrace();
        	}
        }

        return builder.toString();
    }
}

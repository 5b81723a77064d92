/*
 * Static file helpers for the installer. They copy a raw resource to a path in 1024-byte chunks,
 * write a string as ASCII bytes, read a text file, and delete a file. copy and writeFile rethrow
 * any failure as a plain Exception that carries only the original message. readFile returns null
 * instead of throwing.
 */
package cyledex.net.synctunes;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {

	public static void deleteFile(String strFilePath) throws Exception
	{
		try
		{
	        File f = new File(strFilePath);
	        // The boolean result of delete is not checked, so a file that could not be deleted
	        // raises nothing here.
	        f.delete();
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	/**
	 * Lines are joined without their line breaks, so "a" and "b" on two lines read as "ab". A
	 * missing file or any read error returns null.
	 */
	public static String readFile(String targetFile) 
	{
		StringBuffer sb = new StringBuffer();
		String s = null;
		try{
			FileInputStream fstream = new FileInputStream(targetFile);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			while ((strLine = br.readLine()) != null)
				sb.append(strLine);

			in.close();

			s = sb.toString();
		}
		catch(Exception ex){

		}
		return s;
	}
	
	public static void writeFile(Context context, String targetFile, String content) throws Exception
	{
		File file = new File(targetFile);
		// write the content to the target file
		try (FileOutputStream output = new FileOutputStream(file))
		{
			// Characters outside ASCII are replaced by the charset's substitute byte when encoded.
			byte[] bytes = content.getBytes("ASCII");

			output.write(bytes);
		}  
		catch (Exception e) 
		{
			// The rethrown exception keeps only the message, not the original type or stack trace.
			throw new Exception(e.getMessage());
		}
		
	}
	
	public static void copy(Context context, int resourceId, String targetFile) throws Exception
	{
		File file = new File(targetFile);
		// copy the raw resource to the target file
		try (InputStream input = context.getResources().openRawResource(resourceId);
			FileOutputStream output = new FileOutputStream(file))
		{
			final int BUFF_LENGTH = 1024;
	
			byte[] buffer = new byte[BUFF_LENGTH];
			int read;
	
	    	// Reads up to 1024 bytes per pass and writes only the count actually read, so the
	    	// final partial chunk is not padded.
	    	while ((read = input.read(buffer, 0, BUFF_LENGTH)) != -1) {
	    		output.write(buffer,0,read);
			}
		}  
		catch (Exception e) 
		{
			throw new Exception(e.getMessage());
		}
		
	}
}

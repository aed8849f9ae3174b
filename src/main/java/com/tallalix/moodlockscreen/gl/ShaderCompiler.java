/*
 * Compiles an OpenGL ES 2.0 shader from GLSL text stored in the app's assets. compileShader
 * creates a shader object, fills it with readShaderSource's result (the asset read as UTF-8, with
 * CRLF line endings turned into LF), compiles it and checks the status. A failed compile logs the
 * info log, deletes the shader and returns 0, so callers must treat 0 as failure. The GL calls
 * need a current context on the calling thread.
 */
package com.tallalix.moodlockscreen.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ShaderCompiler {
	public static int compileShader(Context context,String strSource,int iType)
	{
		int[] compiled = new int[1];
		int shader = GLES20.glCreateShader(iType);
		Log.i("Moodlockscreen","strSource = " +strSource);
		String strShaderSource =readShaderSource(strSource, context);
		GLES20.glShaderSource(shader,strShaderSource);
		GLES20.glCompileShader(shader);
		GLES20.glGetShaderiv(shader,GLES20.GL_COMPILE_STATUS,compiled,0);
		
		if (compiled[0] == 0) 
		{
			Log.d("Moodlockscreen", "Compilation\n" + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		
		return shader;
	}
	
	private static String readShaderSource(String strName,Context context)
	{
		String strSource = null;
		try {
			InputStream inputStream =  context.getResources().getAssets().open(strName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (;;) 
			{
				int b = inputStream.read();
				if (b == -1)
				{
					break;
				}
				else
				{
					baos.write(b);
				}
			}
			
			byte[] ba = baos.toByteArray();
			baos.close();
			inputStream.close();
			strSource = new String(ba,"UTF-8");
			strSource = strSource.replaceAll("\\r\\n", "\n");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Null when the asset can't be opened or read.
		return strSource;
	}
	
}

/*
 * Base class for one shader pass. It compiles and links a vertex and fragment shader named by
 * file, looks up the position, texture coordinate and texture uniform slots, and draws a textured
 * quad as a four-vertex triangle strip. Uniform changes are queued with runOnDraw and replayed on
 * the GL thread at the start of each onDraw, after the program is bound, so the values land in
 * that program. init must run on the GL thread before drawing does anything, and subclasses hook
 * in through the empty on-methods.
 */
package com.tallalix.moodlockscreen.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class GPUImageFilter {
    /**
     * Both adding and draining lock this list, so tasks can be queued from one thread while the GL
     * thread runs them.
     */
    private final LinkedList<Runnable> drawQueue;

    private boolean initialized;

    protected int outputWidth;
    protected int outputHeight;

    private Context context;

    private String vertexShaderName;

    private String fragmentShaderName;

    public GPUImageFilter() {
        this(null);
    }

    public GPUImageFilter(final Context context) {
        this(context, "vertex_tex.sh", "frag_tex.sh");
    }

    public GPUImageFilter(final Context context, final String vertexShaderName,
                          final String fragmentShaderName) {
        this.context = context;
        drawQueue = new LinkedList<Runnable>();
        this.vertexShaderName = vertexShaderName;
        this.fragmentShaderName = fragmentShaderName;
    }

    protected int program;
    protected int attributePosition;
    protected int attributeTexCoord;
    protected int uniformTexture;

    public void onInit() {
    }

    public void onSetSize(float f, float f2) {
    }

    public void onSetInteger(int type) {
    }

    protected final void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public final void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingOnDrawTasks();
        // Pending tasks are drained before this check, so a task queued before init runs against
        // whatever program is bound and is not kept for later.
        if (!initialized) {
            return;
        }

        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attributePosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(attributeTexCoord);
        // A texture id of -1 means there is no texture to bind, but the quad is still drawn.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attributePosition);
        GLES20.glDisableVertexAttribArray(attributeTexCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * initialized is set even when initProgram built nothing, so a null context gives a filter
     * that draws with program 0.
     */
    public final void init(Context context) {
        initProgram(context);
        initialized = true;
        onInit();
    }

    protected void onSlide(SlideDirection direction, float value) {
    }

    protected final void runOnDraw(final Runnable runnable) {
        synchronized (drawQueue) {
            drawQueue.addLast(runnable);
        }
    }

    public void onSetBoolean(boolean enable) {
    }

    /**
     * Must run on the GL thread that owns the program; afterwards onDraw stops after draining the
     * queue until init runs again.
     */
    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    public void initProgram(Context context) {
        // Stays 0 unless both shaders compile and the program links, so any failure leaves program
        // at 0 and the lookups below fail with -1.
        int linkedProgram = 0;
        if (context != null) {
            // If either name is missing, both are replaced with the default textured-quad shader
            // pair.
            if (vertexShaderName == null || fragmentShaderName == null) {
                vertexShaderName = "vertex_tex.sh";
                fragmentShaderName = "frag_tex.sh";
            }
            int[] linkStatus = new int[1];
            int vertexShader = ShaderCompiler.compileShader(context, vertexShaderName, GLES20.GL_VERTEX_SHADER);
            if (vertexShader == 0) {
                Log.d("Moodlockscreen", "Vertex Shader Failed");
            } else {
                int fragmentShader = ShaderCompiler.compileShader(context, fragmentShaderName, GLES20.GL_FRAGMENT_SHADER);
                if (fragmentShader == 0) {
                    Log.d("Moodlockscreen", "Fragment Shader Failed");
                } else {
                    int programId = GLES20.glCreateProgram();
                    GLES20.glAttachShader(programId, vertexShader);
                    GLES20.glAttachShader(programId, fragmentShader);
                    GLES20.glLinkProgram(programId);
                    GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    // A link status of GL_FALSE (0) counts as failure; the shaders are deleted
                    // only after a successful link, once the program holds them.
                    if (linkStatus[0] <= 0) {
                        Log.d("Moodlockscreen", "Linking Failed");
                    } else {
                        GLES20.glDeleteShader(vertexShader);
                        GLES20.glDeleteShader(fragmentShader);
                        linkedProgram = programId;
                    }
                }
            }
            program = linkedProgram;
            attributePosition = GLES20.glGetAttribLocation(program, "position");
            uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
            attributeTexCoord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            initialized = true;
        }
    }

    public void onDestroy() {
    }

    /**
     * Runs the tasks in the order they were added while holding the lock, so a task queued from
     * another thread during the drain waits and runs on the next frame.
     */
    protected final void runPendingOnDrawTasks() {
        synchronized (drawQueue) {
            while (!drawQueue.isEmpty()) {
                drawQueue.removeFirst().run();
            }
        }
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final int getProgram() {
        return program;
    }
}

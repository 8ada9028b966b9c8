package com.bririzo.merp.ui.action;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

/**
 * Message composer of the generic client. Nothing in this app opens it; what the rest of the code
 * uses is the description of a file to attach (LoadHelper.postMessage, UploadTask).
 */
public class PostMessageActivity extends AppCompatActivity {

    /**
     * A file to upload with a message: its path (or content uri) and the name it is sent under.
     */
    public static class AttachmentFileHolder implements Serializable {
        public final String path;
        public final String name;

        public AttachmentFileHolder(String path, String name) {
            this.path = path;
            this.name = name;
        }
    }
}

/*
 * In debug builds, keeps the chosen server host across launches by storing the HostType enum as a
 * serialized object in the app's external Downloads files folder. initHostType runs at startup and
 * loads the stored value into Const.HOST_TYPE. bindHostContextView attaches the long-press toggle,
 * which rewrites the same file. With DEBUG false both methods do nothing, so the default HOST_TYPE
 * stays in place.
 */
package cn.calnelor.baselibrary.manager;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import cn.calnelor.baselibrary.Const;
import cn.calnelor.baselibrary.Const.HostType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 生产环境
 * 线上仅需固定host即可。
 * 非线上需要先写入到文件中
 */

public class HostTypeHelper {

    private static final String TAG = "HostTypeHelper";

    /**
     * Package-visible so that the toggle listener writes the same file this class reads.
     */
    static final String FILE_NAME = "HostType.obj";

    public static final void initHostType(Context context) throws IOException, ClassNotFoundException {
        if(Const.DEBUG) {
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            File data = new File(storageDir, FILE_NAME);

            // On a first launch Real is stored, but Const.HOST_TYPE is not assigned and keeps its
            // default.
            if(!data.exists()){
                saveHostType(data, HostType.Real);
            } else {
                // 读取之前存储的 host 做为默认的 host
                HostType lastHostType = getLastHostType(data);

                // If the file holds null, the code falls back to Real and rewrites the file.
                if(null == lastHostType) {
                    saveHostType(data, HostType.Real);
                    lastHostType = HostType.Real;
                }

                Const.HOST_TYPE = lastHostType;
            }
        }
    }

    private static final HostType getLastHostType(File data) throws IOException, ClassNotFoundException {
        if(!data.exists()){
            return null;
        }

        try (FileInputStream fileInputStream = new FileInputStream(data);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            // Enums serialize by name, so the value read back is the same constant as in
            // HostType.values(); a host changed through setHost is not stored.
            Object object = objectInputStream.readObject();
            HostType hostType = null;
            if(null != object){
                hostType = (HostType) object;
            }

            return hostType;
        }
    }

    static final void saveHostType(File data, HostType hostType) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(data);
             ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream)) {
            oos.writeObject(hostType);

            oos.flush();
        }

    }

    public static final void bindHostContextView(View headView) {
        if(Const.DEBUG) {
            // 用来切换host
            headView.setOnLongClickListener(new HostTypeToggleListener());
        }
    }
}

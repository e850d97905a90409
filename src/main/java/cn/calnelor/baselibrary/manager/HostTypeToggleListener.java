/*
 * Cycles the debug host on each long press. It moves Const.HOST_TYPE to the next HostType in
 * declaration order, wrapping from the last back to the first. It saves the new value to the file
 * HostTypeHelper reads at startup, then toasts its name and host with a restart hint.
 */
package cn.calnelor.baselibrary.manager;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import cn.calnelor.baselibrary.Const;
import cn.calnelor.baselibrary.Const.HostType;
import cn.calnelor.baselibrary.R;

import java.io.File;
import java.io.IOException;

/**
 * 长按切换host
 * 做出改变的时候，提示重启APP
 */

final class HostTypeToggleListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        HostType[] hostTypes = HostType.values();
        for(int i = 0; i < hostTypes.length; i++){

            // Constants are matched by name; with Debug, Prepare and Real, a press while on
            // Prepare picks Real and a press while on Real wraps to Debug.
            if(hostTypes[i].name().equals(Const.HOST_TYPE.name())){
                //找到已经存入的
                if(i == hostTypes.length - 1) {
                    Const.HOST_TYPE = hostTypes[0];
                } else {
                    Const.HOST_TYPE = hostTypes[i + 1];
                }

                try {
                    HostTypeHelper.saveHostType(new File(v.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), HostTypeHelper.FILE_NAME), Const.HOST_TYPE);
                } catch (IOException e) {
                    // If the save fails, the new value still holds for this session but is lost on
                    // restart.
                    e.printStackTrace();
                }

                break;
            }

        }

        Toast.makeText(v.getContext(), Const.HOST_TYPE.name() + "\r\n" + Const.HOST_TYPE.getHost() + "\r\n" +v.getContext().getString(R.string.reboot_take_effect), Toast.LENGTH_SHORT).show();

        return true;
    }
}

package cn.calnelor.baselibrary.permission

import android.Manifest

/**
 * A permission group as the user is told of it, with the Android permissions it stands for.
 */
enum class Permission(val description: String, val permissions: Array<String>) {
    CAMERA("相机", arrayOf(Manifest.permission.CAMERA)),
    STORAGE("存储", arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
}

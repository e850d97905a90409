/*
 * A contract for showing, labelling and dismissing a loading dialog, optionally cancellable.
 */
package cn.calnelor.baselibrary

interface LoadingDialogHelper {
    fun showLoadingDialog(isCancellable: Boolean)
    fun setDescriptionStr(descriptionStr: String)
    fun dismissLoadingDialog()
}

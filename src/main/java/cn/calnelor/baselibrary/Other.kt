/*
 * An empty class with no members or behaviour.
 */
package cn.calnelor.baselibrary

class Other

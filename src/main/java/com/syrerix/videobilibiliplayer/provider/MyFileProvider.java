/*
 * Subclasses FileProvider without adding any members, so all its behavior comes from the parent
 * class.
 */
package com.syrerix.videobilibiliplayer.provider;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider{
    // 继承FileProvider就行，不管他里面是什么，以及代码
}

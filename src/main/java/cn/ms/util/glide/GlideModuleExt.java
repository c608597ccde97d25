/*
 * Glide application module whose component hook only writes a log line; it registers nothing on
 * the Glide registry it receives.
 */
package cn.ms.util.glide;

import android.content.Context;

import cn.ms.util.CommonUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

public class GlideModuleExt extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        CommonUtil.i("GlideModuleExt接口","进来");
    }
}

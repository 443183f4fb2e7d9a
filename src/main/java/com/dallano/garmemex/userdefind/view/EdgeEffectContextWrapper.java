/*
 * Wraps a context so that requests for the platform's overscroll edge and glow drawables get the
 * app's own drawables instead, tinted with a multiply colour filter. The inner Resources subclass
 * learns the platform ids by reflection when it is created. getResources hands that subclass out
 * in place of the base resources, and its getDrawable swaps in the app drawables when an id
 * matches. Drawables it hands out are kept in fields so setTintColor can recolour them later.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dallano.garmemex.R;

import java.lang.reflect.Field;

public class EdgeEffectContextWrapper extends ContextWrapper {

    /**
     * Colour applied with PorterDuff MULTIPLY to both overscroll drawables. It stays 0 until a
     * constructor or setTintColor sets it.
     */
    private int tintColor = 0;
    private EdgeEffectResources edgeResources;
    /**
     * Last edge drawable returned by getDrawable, kept so setTintColor can retint it.
     */
    private Drawable edgeDrawable;
    private Drawable glowDrawable;

    public EdgeEffectContextWrapper(Context base) {
        this(base, 0);
    }

    public EdgeEffectContextWrapper(Context base, int tintColor) {
        super(base);
        this.tintColor = tintColor;
        Resources resources = base.getResources();
        // The replacement shares the base resources' assets, display metrics and configuration.
        // Any id other than the two overscroll ids therefore resolves as it would in the base
        // context.
        edgeResources = new EdgeEffectResources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    /**
     * Retints drawables that were already handed out. Drawables fetched later pick up the new
     * colour in getDrawable.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        if (edgeDrawable != null) {
            edgeDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
        if (glowDrawable != null) {
            glowDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Any code that loads drawables through this context's resources goes through
     * EdgeEffectResources.
     */
    @Override
    public Resources getResources() {
        return edgeResources;
    }

    private class EdgeEffectResources extends Resources {

        /**
         * Field initialisers run after the Resources constructor, so both ids are fixed once per
         * instance.
         */
        private int edgeDrawableId = this.getPlatformDrawableId2("overscroll_edge");
        private int glowDrawableId = this.getPlatformDrawableId2("overscroll_glow");

        public EdgeEffectResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
            super(assets, metrics, config);
        }

        /**
         * Reads a static int field of the platform's internal drawable R class by name. On any
         * lookup failure it logs and returns 0, which no valid resource id uses, so getDrawable
         * then passes that request on to the base class.
         */
        private int getPlatformDrawableId2(String name) {
            int edgeEffectId = 0;
            try {
                Class<?> internalResourceClazz = Class.forName("com.android.internal.R$drawable");
                Field resourceIdField = internalResourceClazz.getField(name);
                edgeEffectId = (Integer) resourceIdField.get(null);
            } catch (ClassNotFoundException  e) {
                Log.e("[ContextWrapperEdgeEffect].getPlatformDrawableId()", "Cannot find internal resource class");
            } catch (NoSuchFieldException e) {
                Log.e("[ContextWrapperEdgeEffect].getPlatformDrawableId()", "Internal resource id does not exist: " + name);
            } catch (IllegalArgumentException e) {
                Log.e("[ContextWrapperEdgeEffect].getPlatformDrawableId()", "Cannot access internal resource id: " + name);
            } catch (IllegalAccessException e) {
                Log.e("[ContextWrapperEdgeEffect].getPlatformDrawableId()", "Cannot access internal resource id: " + name);
            }
            return edgeEffectId;
        }

        @Override
        public Drawable getDrawable(int id) {
            // Each match loads a fresh drawable from the base context, replacing the one stored
            // before.
            if (id == edgeDrawableId) {
                edgeDrawable = getBaseContext().getResources().getDrawable(R.drawable.overscroll_edge);
                if (edgeDrawable != null) {
                    edgeDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                }

                return edgeDrawable;
            } else if (id == glowDrawableId) {
                glowDrawable = getBaseContext().getResources().getDrawable(R.drawable.overscroll_glow);
                if (glowDrawable != null) {
                    glowDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                }
                return glowDrawable;
            }
            return super.getDrawable(id);
        }
    }
}

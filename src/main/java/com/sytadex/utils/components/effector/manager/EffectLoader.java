/*
 * Builds a SparseArray of EffectorInfo keyed by id by walking the effector XML resource. Each
 * effector start tag begins a new record. Child tags fill the name and drawable resource ids,
 * looked up by name in this package, and the two flags. The record is stored at its end tag. On a
 * parse or IO error it logs and returns null, so callers must handle null; EffectManager retries
 * on the next getEffectList.
 */
package com.sytadex.utils.components.effector.manager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.utils.components.effector.model.EffectorInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 加载所有支持的效果
 */
public class EffectLoader {
    public static SparseArray  loadEffects( Context context)
    {
        EffectorInfo info = null;
        SparseArray  effectorList =new  SparseArray();
        try {
            Resources res = context.getResources();
            XmlResourceParser xppFactory = res.getXml(R.xml.effector);
            String name = "";
                // The first next() moves past the start of the document to the first real event.
                int eventType = xppFactory.next();
                while ((eventType != XmlPullParser.END_DOCUMENT)) {
                    switch (eventType) {
                    case  XmlPullParser.START_TAG:
                        name = xppFactory.getName();
                        if ("effector".equals(name)) {
                            info = new EffectorInfo();
                            // The id comes from the first attribute whatever its name; a
                            // non-integer value throws NumberFormatException, which this method
                            // does not catch.
                            info.id =  Integer.valueOf(xppFactory.getAttributeValue(0)) ;
                        } else if ("name".equals(name)) {
                            // getIdentifier returns 0 when no resource has that name.
                            info.nameRes = res.getIdentifier(xppFactory.nextText(), "string", context.getPackageName());
                        } else if ("drawable".equals(name)) {
                            info.drawableRes = res.getIdentifier(xppFactory.nextText(), "drawable", context.getPackageName());
                        } else if ("prime".equals(name)) {
                            // Boolean.valueOf yields true only for "true", in any letter case.
                            info.prime = Boolean.valueOf(xppFactory.nextText());
                        } else if ("newtag".equals(name)) {
                            info.newTag = Boolean.valueOf(xppFactory.nextText());
                        }
                        break;
                        
                    case XmlPullParser.END_TAG:
                        name = xppFactory.getName();
                        if ("effector".equals(name) && info != null) {
                            // A repeated id replaces the earlier record.
                            effectorList.put( info.id, info);
                        }
                        break;
                        
                    default:
                        break;
                    }
                    // nextText has already advanced to the child's end tag, so this continues from
                    // there.
                    eventType = xppFactory.next();
                }
            
        } catch (XmlPullParserException e) {
            LogUtil.logException("name", e);
            e.printStackTrace();
           // Any records parsed before the error are dropped.
           effectorList = null;
        } catch (IOException e) {
            LogUtil.logException("name", e);
            e.printStackTrace();
            effectorList = null;
        }
        
        return effectorList;
    }

}

/*
 * Lazily created singleton holding the effect list, the current effect id and the holder that
 * applies it. setEffect previews an effect without saving it, remembering in pendingEffect the
 * value to return to; applyPendingEffect goes back to that value, and saveEffect commits and
 * persists the choice. getCurrentEffect falls back to the stored setting while nothing has been
 * chosen.
 */
package com.sytadex.utils.components.effector.manager;

import android.content.Context;
import android.util.SparseArray;

import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.utils.components.effector.base.EffectHolder;

/**
 *
 *  动画效果的管理类：单例
 */
public class EffectManager {
    
    private Context context;
    
    private EffectHolder holder;
    
    private SparseArray effectList;
    
    private int pendingEffect;
    
    private int currentEffect;
    
    private static EffectManager instance;
    
    /**
     * Synchronized so concurrent first calls still produce only one instance.
     */
    public static synchronized EffectManager getInstance() {
        if (instance == null) {
           instance = new EffectManager();
        }
        return instance;
    }

    
     private EffectManager() {
        this.context = TouchHelperApplication.getAppContext();
        this.effectList = EffectLoader.loadEffects(context);
        currentEffect = -1;
        pendingEffect = -1;
    }
     
     public SparseArray getEffectList(){
         if(effectList == null){
             effectList = EffectLoader.loadEffects(context);
         }
         return effectList;
     }
     
     
     /**
      *  仅仅设置效果到界面，并且未持久保存
      */
     public void setEffect(int index){
             // Only the first preview records the value to return to. For example, from current 2,
             // previewing 5 then 7 leaves pending 2 and current 7. If current is still -1, pending
             // stays -1 and applyPendingEffect does nothing.
             if(pendingEffect == -1){
                 pendingEffect = currentEffect;
             }
             currentEffect = index;
             if(holder!=null){
                 holder.setEffectType(index);
             }
     }
     
     public void applyPendingEffect(){
         // Without a holder, the pending value is kept for a later call.
         if(pendingEffect != -1 && holder != null){
             currentEffect = pendingEffect;
             holder.setEffectType(currentEffect);
             pendingEffect = -1;
         }
     }
     
     /**
      * 保存当前效果
      */
     public void saveEffect(int index){
         currentEffect = index;
         pendingEffect = -1;
         if(holder!=null){
             holder.setEffectType(currentEffect);
         }
         SettingsManager.getInstance(context).setPanelEffect(index);
         
     }
     
     /**
      * 将holder设置到Manager以便能随时调用
      */
     public void setHolder(EffectHolder holder){
         this.holder = holder;
     }
     
     public int getCurrentEffect(){
         int temp;
         if(currentEffect != -1){
             temp = currentEffect;
         }else{
             // The stored setting is read once and cached in currentEffect.
             currentEffect = SettingsManager.getInstance(context).getPanelEffect();
             temp = currentEffect;
         }
         return temp;
     }

}

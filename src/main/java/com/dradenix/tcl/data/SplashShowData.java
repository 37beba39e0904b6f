/*
 * Chooses which splash id to show from those currently inside their time window. updateBySplashs
 * sets the candidate ids. getCurrentId picks one at random from the not-yet-shown pool and keeps
 * returning it, and consumeSplashId drops a shown id from the pool and clears the pick. When the
 * pool runs empty it is refilled from all candidates; -65535 marks that no splash is available.
 */
package com.dradenix.tcl.data;

import com.dradenix.tcl.data.weather.SplashData;
import com.dradenix.tcl.util.Util;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**weather_splash有多个结果时，
 * 优先展示当前选中的结果；否则从剩余结果中随机选取一个！
 */
public class SplashShowData {

    private long mCurrentId;

    private Vector<Long> mSplashIds;
    
    public void setMCurrentId(long mCurrentId) {
		this.mCurrentId = mCurrentId;
	}

	public Vector<Long> getMSplashIds() {
		return mSplashIds;
	}
	public Vector<Long> getMRemainderIds() {
		return mRemainderIds;
	}

	private Vector<Long> mRemainderIds;

    public SplashShowData(){
        init();
    }

    private void init(){
        mCurrentId = -65535L;
        mSplashIds = new Vector<Long>();
        mRemainderIds = new Vector<Long>();
    }

    /**
     * @return -65535 means not found splash;
     * otherwise,the splash found.
     */
    public long getCurrentId(){
        if(mCurrentId >= 0){
            return mCurrentId;
        }
        // An empty pool is refilled from the full list, so every id becomes eligible again;
        // picking does not remove the id, only consumeSplashId does.
        if(mRemainderIds == null || mRemainderIds.isEmpty()){
            if(mSplashIds != null && !mSplashIds.isEmpty()){
                mRemainderIds = new Vector<Long>(mSplashIds);
            }else {
                return -65535L;
            }
        }
        Random rand = new Random();
        int index = rand.nextInt(mRemainderIds.size());
        mCurrentId = mRemainderIds.get(index);
        return mCurrentId;
    }

    /**
     * function here:substract the splashId from mRemainderIds
     * @param splashId
     */
    public void consumeSplashId(long splashId){
        if(splashId == mCurrentId){
            mCurrentId = -65535L;
        }
        if(mRemainderIds != null && !mRemainderIds.isEmpty()){
            // The cast makes Vector remove the matching value rather than treat splashId as an
            // index.
            mRemainderIds.remove((Object)splashId);
        }
    }

    public void updateBySplashs(List<SplashData.Splash> splashs){
        if(splashs == null || splashs.isEmpty()){
            init();
            return;
        }
        Vector<SplashData.Splash> newSplashs = new Vector<SplashData.Splash>();
        for(SplashData.Splash splash : splashs){
            if(Util.isInTimeRange(splash.timeStart, splash.timeEnd)){
                newSplashs.add(splash);
            }
        }
        if(newSplashs.isEmpty()){
            init();
            return;
        }

        // Same size with every new id already present counts as unchanged: {1,2} to {2,1} keeps
        // the current pick and pool, while {1,2} to {1,3} rebuilds them.
        boolean changed = false;
        if(mSplashIds == null){
            changed = true;
        }else if(mSplashIds.size() == newSplashs.size()){
            changed = false;

            for(SplashData.Splash splash : newSplashs){
                if(!mSplashIds.contains(splash.id)){
                    changed = true;
                    break;
                }
            }

        }else{
            changed = true;
        }
        if(!changed){
            return;
        }

        if(mSplashIds == null){
            mSplashIds = new Vector<Long>();
        }
        mSplashIds.clear();

        for(SplashData.Splash splash : newSplashs){
            mSplashIds.add(splash.id);
        }
        // On a change the pool resets to all ids and the pick is cleared.
        mRemainderIds = new Vector<Long>(mSplashIds);
        this.mCurrentId = -65535L;
    }

}

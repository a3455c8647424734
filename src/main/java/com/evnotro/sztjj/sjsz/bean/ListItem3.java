/*
 * Holds four string fields with public getters and setters; the fields are public too, so callers
 * can also read or write them directly.
 */
package com.evnotro.sztjj.sjsz.bean;

/**
 * Plain data holder.
 */
public class ListItem3{ 
	
    public String mFno;
    public String mContent;
    public String mDateTime;
    public String mCType;
    
   
  
   /**
    * Each getter returns the value last set or assigned, which is null until then.
    */
   public String getmFno() {
       return mFno;  
   } 
    public void setmFno(String mFno)  
    {
       this.mFno = mFno;  
    } 
    public String getmContent()  
    {  
        return mContent; 
    } 
    public void setmContent(String mContent)  
    {  
        this.mContent = mContent;  
    } 
    public String getmDateTime()  
    {
        return mDateTime;  
    }  
    public void setmDateTime(String mDateTime)  
   {  
        this.mDateTime = mDateTime; 
    }
    public String getmCType()  
    {
        return mCType; 
    }  
    public void setmCType(String mCType)  
    {  
        this.mCType = mCType;  
    } 
}

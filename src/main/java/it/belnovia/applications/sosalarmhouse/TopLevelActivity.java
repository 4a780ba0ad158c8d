/*
 * Activity that creates a share provider in onCreate from two key constants and keeps a header
 * pair and a footer pair of views, each a container plus a text view, that callers register and
 * later show, hide or retitle. setHeader and setFooter must run before the matching visibility and
 * text methods. The header methods check the container for null and do nothing without it, while
 * the footer methods use their fields directly.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.belnovia.mysharelibrary.ShareProvider;

public class TopLevelActivity extends Activity 	{

	/**
	 * Null until onCreate runs, so getShareProvider returns null before then.
	 */
	private ShareProvider mSp;
	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
	
	private TextView mTestoHeader;
	private LinearLayout mHeaderBg;

	private TextView mTestoFooter;
	private LinearLayout mFooterBG;
	
	public ShareProvider getShareProvider()
	{
		return mSp;
	}
	
	public void setHeader(LinearLayout p_container,TextView p_header)
	{
		this.mHeaderBg=p_container;
		this.mTestoHeader=p_header;
	}
	
	public void setHeaderVisibility(Boolean p_visible)
	{
		if(mHeaderBg!=null)
		{
			if(p_visible)
			{
                mHeaderBg.setVisibility(View.VISIBLE);
			}
			else
			{
                mHeaderBg.setVisibility(View.GONE);
			}
		}
	}
	
	public TextView getHeader(){
		return mTestoHeader;
	}
	
	public void setHeaderText(String p_text){
		if(this.mHeaderBg!=null)
		{
			// The text is upper-cased with the default locale. The guard tests the container, not
			// mTestoHeader, so setHeader must have set both together.
			mTestoHeader.setText(p_text.toUpperCase());
		}
	}
	
	public void setFooter(LinearLayout p_container,TextView p_footer)
	{
		this.mFooterBG=p_container;
		this.mTestoFooter=p_footer;
	}
	
	public void setFooterVisibility(Boolean p_visible)
	{
		// No null check here: calling this before setFooter throws on mFooterBG.
		if(p_visible)
		{
            mFooterBG.setVisibility(View.VISIBLE);
		}
		else
		{
            mFooterBG.setVisibility(View.GONE);
		}
	}
	
	public TextView getFooter(){
		return mTestoFooter;
	}
	
	public void setFooterText(String p_text){
		this.mTestoFooter.setText(p_text);
	}



	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate( savedInstanceState );
    	mSp=new ShareProvider(TWITTER_KEY,TWITTER_SECRET);		
	}
}

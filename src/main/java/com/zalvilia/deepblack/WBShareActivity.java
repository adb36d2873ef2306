package com.zalvilia.deepblack;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * Receives Weibo share results; all handling is inherited from the Umeng callback activity.
 */
public class WBShareActivity extends WBShareCallBackActivity {
	
}

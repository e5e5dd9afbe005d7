/*
 * Refreshes ad-block rules on a background thread. The engine first loads the bundled asset rules,
 * but only when the startup flag is set, and then loads its block, extension and whitelist rules.
 * Only after that does AdRuleUpdater ask the network for newer versions, using that same engine.
 */
package com.veltetor.js.adblock;

import android.app.Application;

import com.veltetor.AppContext;
import com.veltetor.utils.BackgroundExecutor;
import com.veltetor.utils.Logger;

public class AdblockManager {

    public static void updateAdblockRules() {
        Logger.verbose("AdblockDebug","AdblockManager updateAdblockRules - OptimizedFixedThreadPool submit : " );
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdBlockApi engine = AdBlockApi.getInstance();
                Application application = AppContext.getApplication();

                if (AppContext.getStartupFlag()) {
                    engine.loadAssetRules(application);
                }
                engine.loadBlockRules(application);
                engine.loadExtRules(application);
                engine.loadWhiteDomains(application);

                AdRuleUpdater.getInstance().updateRules(engine);
            }
        });
    }
}

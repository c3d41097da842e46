/*
 * Starts DataAccessFactory.warmup on a background thread the first time a render-response phase
 * ends. A static AtomicBoolean makes the trigger fire once for all instances and threads. The flag
 * is set before the model facade lookup, so a missing bean means the warmup is not tried again.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.concurrent.SHIConcurrentUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * {@link PhaseListener} adding a background thread running the warmup of {@link DataAccessFactory}
 * after the first rendered response.
 */
public class WarmupPhaseListener implements PhaseListener {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(WarmupPhaseListener.class);

    private static final AtomicBoolean warmupTriggered = new AtomicBoolean(false);


    @Override
    public void beforePhase(PhaseEvent event) {

    }

    @Override
    public void afterPhase(PhaseEvent event) {
        // getAndSet reads the old value and sets the new one in one atomic step, so only one of
        // several concurrent requests sees false.
        if(!WarmupPhaseListener.warmupTriggered.getAndSet(true)) {
            FacesContext context = FacesContext.getCurrentInstance();
            // The bean name comes from the context init parameter modelFacadeName and falls back
            // to "modelFacade" when that parameter is empty or absent.
            String modelFacadeName = context.getExternalContext().getInitParameter("modelFacadeName");
            if(StringUtil.isNullOrEmpty(modelFacadeName)) {
                modelFacadeName = "modelFacade";
            }
            ModelFacade modelFacade = (ModelFacade)JSFUtil.findBean(modelFacadeName, context);
            // The facade is only checked for presence; the warmup task never uses it.
            if(modelFacade == null) {
                return;
            }
            // The pool and a five-minute Duration go to SHIConcurrentUtil.addThread, which decides
            // how that limit is applied.
            ExecutorService service = Executors.newFixedThreadPool(2);
            SHIConcurrentUtil.addThread(service, new Runnable() {
                @Override
                public void run() {
                    DataAccessFactory.warmup();
                }
            }, Duration.of(5, ChronoUnit.MINUTES));
        }

    }

    @Override
    public PhaseId getPhaseId() {
        // Restricts afterPhase to the render-response phase, so the trigger fires only after a
        // page has been rendered.
        return PhaseId.RENDER_RESPONSE;
    }
}

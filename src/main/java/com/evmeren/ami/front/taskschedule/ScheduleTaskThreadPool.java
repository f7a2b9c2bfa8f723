/*
 * Runs periodic collection-point jobs on a scheduled thread pool: each TTmnlTask is paired with
 * its TTaskTemplate from the shared cache, wrapped in a CoolPointTimerTask and scheduled at a
 * fixed rate. The first delay either aligns to the template's freeze density or, for day and month
 * units, to the time of day in the task's reference time. Futures are kept in taskMap so
 * removeTask can cancel them later.
 */
package com.evmeren.ami.front.taskschedule;

import com.evmeren.ami.cache.CoherenceStatement;
import com.evmeren.ami.cache.IStatement;
import com.evmeren.ami.database.map.terminalparam.TTaskTemplate;
import com.evmeren.ami.database.map.terminalparam.TTmnlTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleTaskThreadPool
  extends ScheduledThreadPoolExecutor
{
  private static final Logger log = LoggerFactory.getLogger(ScheduleTaskThreadPool.class);
  private static IStatement statement;
  private Map taskMap = new HashMap();

  public ScheduleTaskThreadPool(int corePoolSize)
  {
    super(corePoolSize);
  }

  public void addCollPointTask(TTmnlTask task)
  {
    CoolPointTimerTask cptask = null;
    long initialDelay = 1L;

    long period = 5L;

    log.debug("task begin:" + task.getId().getTmnlAssetNo());

    TTaskTemplate template = getTaskTemplate(task.getTemplateId());

    if (template == null) {
      log.debug("Task Template not exit !");
      return;
    }

    short freezedDen = 0;
    if (template.getFreezedDensity() != null)
      freezedDen = template.getFreezedDensity().shortValue();

    Calendar cal = Calendar.getInstance();
    // Epoch seconds; every delay and period below is in seconds.
    long nowTime = cal.getTimeInMillis() / 1000L;

    long executeTime = nowTime;
    if (freezedDen != 0)
    {
      // Rounds down to a multiple of the density: now 1000 with density 300 gives 900, so the
      // delay below is 900 + 300 - 1000 = 200.
      executeTime = nowTime / freezedDen * freezedDen;
    }

    cptask = new CoolPointTimerTask(task, template);

    // A null report cycle throws here; the raw count is scaled to seconds further down.
    period = template.getReportCycle().intValue();

    if ((template.getReportCycleUnit() != null) && ((Integer.parseInt(template.getReportCycleUnit()) == 2) || 
      (Integer.parseInt(template.getReportCycleUnit()) == 3)))
    {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date reDate = Calendar.getInstance().getTime();
      try
      {
        // On a parse failure reDate stays at the current time, so the delay comes out at or near
        // zero.
        reDate = dateFormat.parse(task.getReferenceTime());
      }
      catch (ParseException e)
      {
        
        e.printStackTrace();
      }

      Calendar cal1 = Calendar.getInstance();
      cal1.setTime(reDate);

      // The date is copied from now; only the time of day from the reference is kept.
      cal1.set(Calendar.YEAR, cal.get(Calendar.YEAR));
      cal1.set(Calendar.MONTH, cal.get(Calendar.MONTH));
      cal1.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));

      // Reference time already passed today waits for it tomorrow: now 10:00 with reference 08:30
      // gives 86400 - 5400 = 81000; reference 12:00 gives 7200.
      if (nowTime > cal1.getTimeInMillis() / 1000L)
        initialDelay = 86400L - (nowTime - cal1.getTimeInMillis() / 1000L);
      else {
        initialDelay = cal1.getTimeInMillis() / 1000L - nowTime;
      }
    }
    else
    {
      // For other units, the delay is the seconds until the next boundary, 1 to density.
      // With density 0 it is 0.
      initialDelay = executeTime + freezedDen - nowTime;
    }

    log.debug("Delay time :" + initialDelay + " tmnl:" + task.getId().getTmnlAssetNo());

    // Unit 0 and any unlisted unit count minutes, 2 days, 3 a fixed 30 days; a null unit leaves
    // the count as seconds. Cycle 15 with unit 0 gives 900. A non-numeric unit throws
    // NumberFormatException.
    if (template.getReportCycleUnit() != null)
    {
      int unit = Integer.parseInt(template.getReportCycleUnit());
      switch (unit) {
      case 0:
        period *= 60L;
        break;
      case 2:
        period *= 86400L;
        break;
      case 3:
        period *= 2592000L;
        break;
      default:
        period *= 60L;
      }
    }

    // scheduleAtFixedRate rejects a period of zero or less with IllegalArgumentException, so a
    // report cycle of 0 fails here.
    ScheduledFuture future = scheduleAtFixedRate(cptask, initialDelay, period, TimeUnit.SECONDS);

    this.taskMap.put(cptask.getCpTaskId(), future);

    log.debug("task add finish! tmnlassetno:" + task.getId().getTmnlAssetNo());
  }

  /**
   * The executor's queue holds the scheduled wrappers of pending runs, not the CoolPointTimerTask
   * objects themselves.
   */
  public Collection<Runnable> getTaskList() {
    return getQueue();
  }

  public void removeTask(TTmnlTask task)
  {
    // Looks the future up by task.getId() and cancels with false, so a run already under way
    // finishes but no later run starts.
    ScheduledFuture future = (ScheduledFuture)this.taskMap.get(task.getId());
    if (future != null)
      future.cancel(false);
  }

  private TTaskTemplate getTaskTemplate(Long template_id)
  {
    // Reassigns the static field on each call; any cache error returns null, which
    // addCollPointTask treats as a missing template.
    statement = CoherenceStatement.getSharedInstance();
    try
    {
      return (TTaskTemplate)statement.getValueByKey(TTaskTemplate.class, template_id);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}

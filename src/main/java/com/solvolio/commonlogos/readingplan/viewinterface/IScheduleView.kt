package com.solvolio.commonlogos.readingplan.viewinterface

/**
 * The schedule step of a new reading plan.
 */
interface IScheduleView : ICommonView

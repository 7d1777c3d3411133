/*
 * Carries no fields; RefreshProjectEvent is another name for this class.
 */
package com.belnerel.bk.bus

class ProjectRestoreEvent

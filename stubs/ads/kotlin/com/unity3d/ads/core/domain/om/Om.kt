// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.ads.core.domain.om

import android.content.Context
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/**
 * These Open Measurement classes only hold their dependencies and never act on the measurement
 * SDK, unlike the ads SDK's classes of these names.
 */
data class AndroidOmFinishSession(val openMeasurementRepository: OpenMeasurementRepository, val sendDiagnosticEvent: SendDiagnosticEvent) : OmFinishSession
data class AndroidOmImpressionOccurred(val openMeasurementRepository: OpenMeasurementRepository, val sendDiagnosticEvent: SendDiagnosticEvent) : OmImpressionOccurred
data class AndroidOmInteraction(val openMeasurementRepository: OpenMeasurementRepository, val sendDiagnosticEvent: SendDiagnosticEvent)
data class CommonGetOmData(val openMeasurementRepository: OpenMeasurementRepository) : GetOmData
data class CommonIsOMActivated(val openMeasurementRepository: OpenMeasurementRepository) : IsOMActivated
data class InitializeOMAndroidSDK(val context: Context, val sendDiagnosticEvent: SendDiagnosticEvent, val sessionRepository: SessionRepository, val openMeasurementRepository: OpenMeasurementRepository) : InitializeOMSDK
interface GetOmData
interface InitializeOMSDK
interface IsOMActivated
interface OmFinishSession
interface OmImpressionOccurred

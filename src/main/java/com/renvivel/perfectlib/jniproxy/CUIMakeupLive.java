/*
 * Java proxy for one native makeup engine object, reached through a stored native pointer. Each
 * instance method forwards that pointer, this object and its arguments unchanged to a static
 * UIMakeupJNI call and returns that call's result. The proxy either owns the native instance (when
 * built from a model folder) or only refers to one, and delete frees it only in the owning case.
 * Arrays and Object parameters pass straight through with no Java-side checks, so their sizes and
 * contents must match what the native side expects. Passing this next to the pointer keeps the
 * proxy reachable, and so not finalized, while a native call runs.
 */
package com.renvivel.perfectlib.jniproxy;

public class CUIMakeupLive {
  /**
   * True only while this proxy is responsible for freeing the native object. It is cleared before
   * the free, so a second delete cannot free the object again.
   */
  protected transient boolean swigOwnsMemory;
  /**
   * Address of the native object, or 0 once delete has run. It is transient because a native
   * address means nothing outside this process.
   */
  private transient long swigCPtr;

  /**
   * Wraps an existing native pointer. With cMemoryOwn false, the native object is left alone when
   * this proxy is deleted or collected.
   */
  protected CUIMakeupLive(long cPtr, boolean cMemoryOwn) {
    swigOwnsMemory = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Fallback release when the proxy is garbage-collected without an explicit delete. After an
   * earlier delete it finds a zero pointer and does nothing.
   */
  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so an explicit call racing with the finalizer thread frees the native object at
   * most once. Repeat calls find a zero pointer and return at once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigOwnsMemory) {
        swigOwnsMemory = false;
        UIMakeupJNI.delete_CUIMakeupLive(swigCPtr);
      }
      // The pointer is zeroed whether or not this proxy owned the memory, so a non-owning proxy
      // also drops its reference.
      swigCPtr = 0;
    }
  }

  /**
   * Creates the native engine from the given model folder and takes ownership of it, so delete or
   * finalization will free it.
   */
  public CUIMakeupLive(String modelFolder) {
    this(UIMakeupJNI.new_CUIMakeupLive(modelFolder), true);
  }

  /**
   * This method returns only a boolean, so anything else the native call produces can come back
   * only through the array argument. The other Get*Version methods below have the same shape.
   */
  public boolean GetInternalModelVersion(Object [] oVersion) {
    return UIMakeupJNI.CUIMakeupLive_GetInternalModelVersion(swigCPtr, this, oVersion);
  }

  public boolean SetInternalModelPaths(String FaceModelPath, String SkinMaskPath, boolean bUseGPU) {
    return UIMakeupJNI.CUIMakeupLive_SetInternalModelPaths(swigCPtr, this, FaceModelPath, SkinMaskPath, bUseGPU);
  }

  public boolean IsModelLoaded() {
    return UIMakeupJNI.CUIMakeupLive_IsModelLoaded(swigCPtr, this);
  }

  /**
   * Static and needs no instance pointer, so it can be called before any engine is constructed.
   */
  public static int GetMaxDetectedFaceCount() {
    return UIMakeupJNI.CUIMakeupLive_GetMaxDetectedFaceCount();
  }

  public boolean SetMaxDetectedFaceNumber(int iNumber) {
    return UIMakeupJNI.CUIMakeupLive_SetMaxDetectedFaceNumber(swigCPtr, this, iNumber);
  }

  /**
   * The frame bytes, width, height and row stride in bytes are forwarded unchanged, and nothing on
   * the Java side relates the array length to height times uiRowBytes.
   */
  public boolean TrackYUV420Biplanar(byte[] pY, int iWidth, int iHeight, int uiRowBytes, boolean bShouldRotate, boolean bU, boolean bV) {
    return UIMakeupJNI.CUIMakeupLive_TrackYUV420Biplanar(swigCPtr, this, pY, iWidth, iHeight, uiRowBytes, bShouldRotate, bU, bV);
  }

  public boolean AnalyzeFrameYUV420Biplanar(byte[] pY, int iWidth, int iHeight, int uiRowBytes, boolean bShouldRotate) {
    return UIMakeupJNI.CUIMakeupLive_AnalyzeFrameYUV420Biplanar(swigCPtr, this, pY, iWidth, iHeight, uiRowBytes, bShouldRotate);
  }

  /**
   * Both arrays are forwarded unchanged, and the returned boolean is separate from whatever the
   * native call leaves in oResult.
   */
  public boolean GetFaceRectangle(Object [] oFaceRect, boolean[] oResult) {
    return UIMakeupJNI.CUIMakeupLive_GetFaceRectangle(swigCPtr, this, oFaceRect, oResult);
  }

  public boolean GetHairColorModelVersion(Object [] oVersion) {
    return UIMakeupJNI.CUIMakeupLive_GetHairColorModelVersion(swigCPtr, this, oVersion);
  }

  public boolean SetHairColorModelPath(String ModelPath) {
    return UIMakeupJNI.CUIMakeupLive_SetHairColorModelPath(swigCPtr, this, ModelPath);
  }

  public boolean GetFace3DPoseModelVersion(Object [] oVersion) {
    return UIMakeupJNI.CUIMakeupLive_GetFace3DPoseModelVersion(swigCPtr, this, oVersion);
  }

  public boolean SetFace3DPoseModelPath(String ModelPath) {
    return UIMakeupJNI.CUIMakeupLive_SetFace3DPoseModelPath(swigCPtr, this, ModelPath);
  }

  public boolean Get3DEyebrowModelVersion(Object [] oVersion) {
    return UIMakeupJNI.CUIMakeupLive_Get3DEyebrowModelVersion(swigCPtr, this, oVersion);
  }

  public boolean Set3DEyebrowModelPath(String ModelPath) {
    return UIMakeupJNI.CUIMakeupLive_Set3DEyebrowModelPath(swigCPtr, this, ModelPath);
  }

  public boolean Get3DFaceartModelVersion(Object [] oVersion) {
    return UIMakeupJNI.CUIMakeupLive_Get3DFaceartModelVersion(swigCPtr, this, oVersion);
  }

  public boolean Set3DFaceartModelPath(String ModelPath) {
    return UIMakeupJNI.CUIMakeupLive_Set3DFaceartModelPath(swigCPtr, this, ModelPath);
  }

  public boolean SetTrackingMode(boolean bUseVideoMode) {
    return UIMakeupJNI.CUIMakeupLive_SetTrackingMode(swigCPtr, this, bUseVideoMode);
  }

  /**
   * The only void method in this class, so the caller gets no success flag from this call.
   */
  public void InitialEyeModelCommonInfo(Object [] oEyeModelInitInf, int iTexWidth, int iTexHeight) {
    UIMakeupJNI.CUIMakeupLive_InitialEyeModelCommonInfo(swigCPtr, this, oEyeModelInitInf, iTexWidth, iTexHeight);
  }

  public boolean InitialEyeContactModelCommonInfo(int iTexWidth, int iTexHeight) {
    return UIMakeupJNI.CUIMakeupLive_InitialEyeContactModelCommonInfo(swigCPtr, this, iTexWidth, iTexHeight);
  }

  public boolean GetEyeContactModelParameters(int iExpectedWidth, int iExpectedHeight, Object OReplacedYImage, Object ORemovedForegroundImage, Object OTransform) {
    return UIMakeupJNI.CUIMakeupLive_GetEyeContactModelParameters(swigCPtr, this, iExpectedWidth, iExpectedHeight, OReplacedYImage, ORemovedForegroundImage, OTransform);
  }

  /**
   * iPointAuthoredRegionShape_count is passed separately from its array, and nothing here ties it
   * to that array's length.
   */
  public boolean PreprocessEyeshadowModel(int[] pvPoint3DIndices, Object [] oGiftBuffer, int[] oGiftSize, int[] oGiftImageOffset, int iGiftTexWidth, int iGiftTexHeight, int iGiftRGBARowBytes, int iThickness, int iStrength, int[] iPointAuthoredRegionShape, int iPointAuthoredRegionShape_count, byte[] pColorBit, byte[] pMaskColorBit) {
    return UIMakeupJNI.CUIMakeupLive_PreprocessEyeshadowModel(swigCPtr, this, pvPoint3DIndices, oGiftBuffer, oGiftSize, oGiftImageOffset, iGiftTexWidth, iGiftTexHeight, iGiftRGBARowBytes, iThickness, iStrength, iPointAuthoredRegionShape, iPointAuthoredRegionShape_count, pColorBit, pMaskColorBit);
  }

  public boolean PreprocessEyelinerModel(byte[] DstImgBuffer, Object [] oGiftBuffer, int iGiftTexWidth, int iGiftTexHeight, int iGiftRGBARowBytes, int iIntensity) {
    return UIMakeupJNI.CUIMakeupLive_PreprocessEyelinerModel(swigCPtr, this, DstImgBuffer, oGiftBuffer, iGiftTexWidth, iGiftTexHeight, iGiftRGBARowBytes, iIntensity);
  }

  public boolean PreprocessEyelashModel(byte[] pDstImgBuffer, Object [] oGiftBuffer, int iGiftTexWidth, int iGiftTexHeight, int iGiftRGBARowBytes, int iIntensity) {
    return UIMakeupJNI.CUIMakeupLive_PreprocessEyelashModel(swigCPtr, this, pDstImgBuffer, oGiftBuffer, iGiftTexWidth, iGiftTexHeight, iGiftRGBARowBytes, iIntensity);
  }

  public boolean PreprocessEyeContactModel(int[] pvPoint3DIndices, byte[] DstImgBuffer, Object [] oGiftBuffer, int[] oGiftSize, int iGiftTexWidth, int iGiftTexHeight, int iGiftRGBARowBytes, int iIntensity, int iEyeContactType, int iAuthoredRegionShapeCount) {
    return UIMakeupJNI.CUIMakeupLive_PreprocessEyeContactModel(swigCPtr, this, pvPoint3DIndices, DstImgBuffer, oGiftBuffer, oGiftSize, iGiftTexWidth, iGiftTexHeight, iGiftRGBARowBytes, iIntensity, iEyeContactType, iAuthoredRegionShapeCount);
  }

  public boolean InitializeEyebrowTexture(Object SkinAlphaTex, Object TextureID) {
    return UIMakeupJNI.CUIMakeupLive_InitializeEyebrowTexture(swigCPtr, this, SkinAlphaTex, TextureID);
  }

  public boolean InitializeFaceArtTexture(Object [] oVertexBuffer, Object oNewFaceArtTextureID) {
    return UIMakeupJNI.CUIMakeupLive_InitializeFaceArtTexture(swigCPtr, this, oVertexBuffer, oNewFaceArtTextureID);
  }

  public boolean InitializeFaceContour(Object NewIrisTextureID, Object NewShaderProgramID, Object NewIrisVIBOID, Object NewRingVIBOID) {
    return UIMakeupJNI.CUIMakeupLive_InitializeFaceContour(swigCPtr, this, NewIrisTextureID, NewShaderProgramID, NewIrisVIBOID, NewRingVIBOID);
  }

  public boolean LoadObject3DModel(String ModelConfigPath, Object oBasicModelInitInf, boolean bFlip, Object oPrimaryColorSampleTex) {
    return UIMakeupJNI.CUIMakeupLive_LoadObject3DModel(swigCPtr, this, ModelConfigPath, oBasicModelInitInf, bFlip, oPrimaryColorSampleTex);
  }

  public boolean LoadEarringModel(String ModelConfigPath, Object oBasicModelInitInf, Object oPrimaryColorSampleTex, Object oSecondaryColorSampleTex, Object oFullTexture, Object oMaskTexture, Object oBasicColorTex) {
    return UIMakeupJNI.CUIMakeupLive_LoadEarringModel(swigCPtr, this, ModelConfigPath, oBasicModelInitInf, oPrimaryColorSampleTex, oSecondaryColorSampleTex, oFullTexture, oMaskTexture, oBasicColorTex);
  }

  public boolean InitializeBlushTexture(int iColorIndex, int iSkinIndex, byte[] pLTtexbuffer, byte[] pRTtexbuffer, byte[] pLBtexbuffer) {
    return UIMakeupJNI.CUIMakeupLive_InitializeBlushTexture(swigCPtr, this, iColorIndex, iSkinIndex, pLTtexbuffer, pRTtexbuffer, pLBtexbuffer);
  }

  public boolean SetSkinSmoothFilterStatus(boolean bSmooth, float fAntiNoise) {
    return UIMakeupJNI.CUIMakeupLive_SetSkinSmoothFilterStatus(swigCPtr, this, bSmooth, fAntiNoise);
  }

  /**
   * UIShimmer.getCPtr extracts the shimmer's native pointer. The shimmer proxy is passed as well,
   * so it stays reachable for the whole call.
   */
  public boolean SetClassicLipstick(Object oInitLipModelInfo, int iGiftTexWidth, int iGiftTexHeight, Object [] referenceMakeupStatus, boolean bFacePhoto, int colorIndex, int iIntensity, UIShimmer insShimmer
    , int iEventID, int iBlendLeftU, int iBlendRightU) {
    return UIMakeupJNI.CUIMakeupLive_SetClassicLipstick(swigCPtr, this, oInitLipModelInfo, iGiftTexWidth, iGiftTexHeight, referenceMakeupStatus, bFacePhoto, colorIndex, iIntensity, UIShimmer.getCPtr(insShimmer), insShimmer, iEventID, iBlendLeftU, iBlendRightU);
  }

  public boolean SetHairDyeParameter(int[] pInputAlignedImage, int[] paiBgHSV, int[] paiBgPosition, int[] paiFgHSV, int[] paiFgPosition, int iDstWidth, int iDstHeight, float fComplement, float fHairHighlightLevel) {
    return UIMakeupJNI.CUIMakeupLive_SetHairDyeParameter(swigCPtr, this, pInputAlignedImage, paiBgHSV, paiBgPosition, paiFgHSV, paiFgPosition, iDstWidth, iDstHeight, fComplement, fHairHighlightLevel);
  }

  public boolean SetLipliner(int iEventID, int iBegin3Dindex, int iEnd3Dindex, int iTopMiddle3Dindex, int iBottomMiddle3Dindex, int iBeginOffset, int iEndOffset, int iTopMiddleOffset, int iBottomMiddleOffset) {
    return UIMakeupJNI.CUIMakeupLive_SetLipliner(swigCPtr, this, iEventID, iBegin3Dindex, iEnd3Dindex, iTopMiddle3Dindex, iBottomMiddle3Dindex, iBeginOffset, iEndOffset, iTopMiddleOffset, iBottomMiddleOffset);
  }

  public boolean SetEnableEyebrowGoldenRatio(boolean bEnableGoldenRatio) {
    return UIMakeupJNI.CUIMakeupLive_SetEnableEyebrowGoldenRatio(swigCPtr, this, bEnableGoldenRatio);
  }

  public boolean SetEyebrowMatchOriginalThickness(boolean bMatchOriginalThickness) {
    return UIMakeupJNI.CUIMakeupLive_SetEyebrowMatchOriginalThickness(swigCPtr, this, bMatchOriginalThickness);
  }

  public boolean SetMakeupParameters(boolean bRaisedEyelid, int eventIndex0, VN_EyebrowMode oEyebrowMode, int eyebrowintensity0, int eyebrowintensity1, int eyeshaddowintensity0, int eyeshaddowintensity1
    , int eyecontactintensity0, int eyecontactintensity1, int eyeshaddowgiftindex0, int eyeshaddowgiftindex1, boolean bFacePhoto
    , int LipGlossInsentisty, boolean bMultiEyeshadow0, boolean[] bMultiEyeshadow1, int[] Eyeshadowexposurelevel, int eyeshaddowgiftindex3, boolean[] bCustomColor, Object [] Primer, boolean EnableYCPshapemode, boolean bSupport
    , boolean bLipMask, boolean bFQEye, boolean bFQEyebrow, boolean bPreprocessing, boolean bGlitter, boolean bNoApply
    , Object [] oHairDyeStruct, Object [] oDecodedTextureBuffers, int[] iTextureWidth, int[] iTextureHeight, Object [] oVertexBuffers, int iNewOBJIndex, boolean bReplaceOBJModel, int iHairDyeMode, float fHairDyeHighlightLevel) {
    // swigValue converts the eyebrow mode enum to its int before the call, so a null oEyebrowMode
    // throws NullPointerException in Java and no native work starts.
    return UIMakeupJNI.CUIMakeupLive_SetMakeupParameters(swigCPtr, this, bRaisedEyelid, eventIndex0, oEyebrowMode.swigValue(), eyebrowintensity0, eyebrowintensity1, eyeshaddowintensity0, eyeshaddowintensity1, eyecontactintensity0, eyecontactintensity1
      , eyeshaddowgiftindex0, eyeshaddowgiftindex1, bFacePhoto, LipGlossInsentisty, bMultiEyeshadow0, bMultiEyeshadow1, Eyeshadowexposurelevel, eyeshaddowgiftindex3, bCustomColor, Primer
      , EnableYCPshapemode, bSupport, bLipMask, bFQEye, bFQEyebrow, bPreprocessing, bGlitter, bNoApply
      , oHairDyeStruct, oDecodedTextureBuffers, iTextureWidth, iTextureHeight, oVertexBuffers, iNewOBJIndex, bReplaceOBJModel, iHairDyeMode, fHairDyeHighlightLevel);
  }

  public boolean SetEventInfo(int eventID0, int eventID1) {
    return UIMakeupJNI.CUIMakeupLive_SetEventInfo(swigCPtr, this, eventID0, eventID1);
  }

  public boolean SetStickerInfo(Object [] oDecodedTextureBuffers, Object [] oDecodedMaskBuffers, Object [] oTextureIDs, Object [] oMaskTextureIDs, Object [] oVertexBuffers, Object [] oNewStickerStructs, Object [] mask, Object [] mstr, int[] iTopPadding3DSticker
    , int[] iLeftPadding3DSticker, int[] iUsePureColor, int[] iExFaceRange, int[] iResetFlag, int[] iTexWidth, int[] iTexHeight, int iStickerEventType) {
    return UIMakeupJNI.CUIMakeupLive_SetStickerInfo(swigCPtr, this, oDecodedTextureBuffers, oDecodedMaskBuffers, oTextureIDs, oMaskTextureIDs, oVertexBuffers, oNewStickerStructs, mask, mstr
      , iTopPadding3DSticker, iLeftPadding3DSticker, iUsePureColor, iExFaceRange, iResetFlag, iTexWidth, iTexHeight, iStickerEventType);
  }

  /**
   * iAsyncID is also the only identifying argument taken by GetNextApngImage, ResetApngDecoder and
   * StopDecodeApng, so callers use the same id to refer to a decode started here.
   */
  public boolean AsyncDecodeApng(int iAsyncID, String pjsonfolder, boolean bLoadEntireFolder, Object oDecodedTextureBuffers, Object oDecodedMaskBuffers) {
    return UIMakeupJNI.CUIMakeupLive_AsyncDecodeApng(swigCPtr, this, iAsyncID, pjsonfolder, bLoadEntireFolder, oDecodedTextureBuffers, oDecodedMaskBuffers);
  }

  public boolean GetNextApngImage(int iAsyncID, Object oDecodedTextureBuffers, int iWidth, int iHeight, Object oDecodedMaskBuffers, Object oFrameDuration, Object oIsReset) {
    return UIMakeupJNI.CUIMakeupLive_GetNextApngImage(swigCPtr, this, iAsyncID, oDecodedTextureBuffers, iWidth, iHeight, oDecodedMaskBuffers, oFrameDuration, oIsReset);
  }

  public boolean ResetApngDecoder(int iAsyncID) {
    return UIMakeupJNI.CUIMakeupLive_ResetApngDecoder(swigCPtr, this, iAsyncID);
  }

  public boolean StopDecodeApng(int iAsyncID) {
    return UIMakeupJNI.CUIMakeupLive_StopDecodeApng(swigCPtr, this, iAsyncID);
  }

  public boolean InitFaceDistortionModelCommonInfo(int RasterWidth, int RasterHeight) {
    return UIMakeupJNI.CUIMakeupLive_InitFaceDistortionModelCommonInfo(swigCPtr, this, RasterWidth, RasterHeight);
  }

  public boolean GetFaceDistortionIntermediateSize(Object oRequiredFBOSize) {
    return UIMakeupJNI.CUIMakeupLive_GetFaceDistortionIntermediateSize(swigCPtr, this, oRequiredFBOSize);
  }

  public boolean SetFaceDistortionModel(Object oObjectModelInfo, byte[] oMaskImage, int iImageHeight) {
    return UIMakeupJNI.CUIMakeupLive_SetFaceDistortionModel(swigCPtr, this, oObjectModelInfo, oMaskImage, iImageHeight);
  }

  public boolean EnableTrafficLightForEstimatingPD(boolean bIsEnable) {
    return UIMakeupJNI.CUIMakeupLive_EnableTrafficLightForEstimatingPD(swigCPtr, this, bIsEnable);
  }

  /**
   * ARGBConvertMode is a plain int passed straight through. GetEstimatedPupilDistance takes the
   * same argument.
   */
  public boolean RestartEstimatingPupilDistance(int ARGBConvertMode) {
    return UIMakeupJNI.CUIMakeupLive_RestartEstimatingPupilDistance(swigCPtr, this, ARGBConvertMode);
  }

  public boolean GetTrafficLightCheckResult(Object oTrafficLightResult) {
    return UIMakeupJNI.CUIMakeupLive_GetTrafficLightCheckResult(swigCPtr, this, oTrafficLightResult);
  }

  public boolean GetEstimatedPupilDistance(int ARGBConvertMode, Object oPD) {
    return UIMakeupJNI.CUIMakeupLive_GetEstimatedPupilDistance(swigCPtr, this, ARGBConvertMode, oPD);
  }

  /**
   * One array per metadata kind, forwarded in declaration order, so each array's position decides
   * which metadata slot the native side pairs it with.
   */
  public boolean GetMakeupMetadata(Object [] oBrightenMetadata, Object [] oEyebrowReshapeMetadata, Object [] oEyebrowMetadata, Object [] oEyebrowReshapeMatrix, Object [] oEyeshadowMetadata, Object [] oEyecontactMetadata, Object [] oEyelinerMetadata, Object [] oEyelashMetadata, Object [] oEyeTransformRegionMetadata, Object [] oEyeReshapeMetadata
    , Object [] oLipstickMetadata, Object [] oLipglossMetadata, Object [] oLiplinerMetadata, Object [] oFaceReshapeMetadata, Object [] oBlushMetadata, Object [] oFoundationMetadata, Object [] oHueTransformMetadata, Object [] oShadingMetadata, Object [] oExposureMetadata, Object [] oStickerMetadata
    , Object [] oEarringModel, Object [] oAdditionalMetadata, boolean[] oSDKSupport) {
    return UIMakeupJNI.CUIMakeupLive_GetMakeupMetadata(swigCPtr, this, oBrightenMetadata, oEyebrowReshapeMetadata, oEyebrowMetadata, oEyebrowReshapeMatrix, oEyeshadowMetadata, oEyecontactMetadata, oEyelinerMetadata, oEyelashMetadata, oEyeTransformRegionMetadata, oEyeReshapeMetadata
      , oLipstickMetadata, oLipglossMetadata, oLiplinerMetadata, oFaceReshapeMetadata, oBlushMetadata, oFoundationMetadata, oHueTransformMetadata, oShadingMetadata, oExposureMetadata, oStickerMetadata
      , oEarringModel, oAdditionalMetadata, oSDKSupport);
  }

  /**
   * Makes a round trip through native code: the UI enum's int is converted by the engine, and
   * VN_EyebrowMode.swigToEnum maps the result back. A null argument throws NullPointerException
   * before the native call.
   */
  public static VN_EyebrowMode convertEyebrowModeToEngine(UIEyebrowMode iEyebrowMode) {
    return VN_EyebrowMode.swigToEnum(UIMakeupJNI.CUIMakeupLive_convertEyebrowModeToEngine(iEyebrowMode.swigValue()));
  }

}

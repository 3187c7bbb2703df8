package com.ixvidor.android.egox.model;

/**
 * Plain holder for one EEG reading. EgoxUtil.getEegData fills it field by field from a parsed
 * EEGData, and it is then sent out inside an EgoxModel. No setter checks ranges, and every field
 * stays 0 until it is set, so a 0 cannot be told apart from a value that was never copied.
 */
public class IxvidorEEG {

	 /**
	  * Band values are copied one to one from the EEGData getters of the same name. Nothing here
	  * scales or converts them.
	  */
	 private int delta;
	  private int theta;
	  private int lowAlpha;
	  private int highAlpha;
	  private int lowBeta;
	  private int highBeta;
	  private int lowGamma;
	  private int midGamma;
	  /**
	   * The S fields come from the EEGData getters with the same S names and are stored apart from
	   * the band values above. Setting one group never changes the other.
	   */
	  private int deltaS;
	  private int thetaS;
	  private int lowAlphaS;
	  private int highAlphaS;
	  private int lowBetaS;
	  private int highBetaS;
	  private int lowGammaS;
	  private int midGammaS;
	  /**
	   * signal, meditation and attention are copied unchanged from the matching EEGData getters.
	   */
	  private int signal;
	  private int meditation;
	  private int attention;
	  /**
	   * Holds EEGData.getTableID(), which EgoxUtil labels as the packet sequence number. The same
	   * value is logged on each conversion.
	   */
	  private int tabid;
	    /**
	     * @return the deltaS
	     */
	    public int getDeltaS() {
	        return deltaS;
	    }
	    /**
	     * @param deltaS the deltaS to set
	     */
	    public void setDeltaS(int deltaS) {
	        this.deltaS = deltaS;
	    }
	    /**
	     * @return the thetaS
	     */
	    public int getThetaS() {
	        return thetaS;
	    }
	    /**
	     * @param thetaS the thetaS to set
	     */
	    public void setThetaS(int thetaS) {
	        this.thetaS = thetaS;
	    }
	    /**
	     * @return the lowAlphaS
	     */
	    public int getLowAlphaS() {
	        return lowAlphaS;
	    }
	    /**
	     * @param lowAlphaS the lowAlphaS to set
	     */
	    public void setLowAlphaS(int lowAlphaS) {
	        this.lowAlphaS = lowAlphaS;
	    }
	    /**
	     * @return the highAlphaS
	     */
	    public int getHighAlphaS() {
	        return highAlphaS;
	    }
	    /**
	     * @param highAlphaS the highAlphaS to set
	     */
	    public void setHighAlphaS(int highAlphaS) {
	        this.highAlphaS = highAlphaS;
	    }
	    /**
	     * @return the lowBetaS
	     */
	    public int getLowBetaS() {
	        return lowBetaS;
	    }
	    /**
	     * @param lowBetaS the lowBetaS to set
	     */
	    public void setLowBetaS(int lowBetaS) {
	        this.lowBetaS = lowBetaS;
	    }
	    /**
	     * @return the highBetaS
	     */
	    public int getHighBetaS() {
	        return highBetaS;
	    }
	    /**
	     * @param highBetaS the highBetaS to set
	     */
	    public void setHighBetaS(int highBetaS) {
	        this.highBetaS = highBetaS;
	    }
	    /**
	     * @return the lowGammaS
	     */
	    public int getLowGammaS() {
	        return lowGammaS;
	    }
	    /**
	     * @param lowGammaS the lowGammaS to set
	     */
	    public void setLowGammaS(int lowGammaS) {
	        this.lowGammaS = lowGammaS;
	    }
	    /**
	     * @return the midGammaS
	     */
	    public int getMidGammaS() {
	        return midGammaS;
	    }
	    /**
	     * @param midGammaS the midGammaS to set
	     */
	    public void setMidGammaS(int midGammaS) {
	        this.midGammaS = midGammaS;
	    }
	    /**
	     * @return the tabid
	     */
	    public int getTabid() {
	        return tabid;
	    }
	    /**
	     * @param tabid the tabid to set
	     */
	    public void setTabid(int tabid) {
	        this.tabid = tabid;
	    }
	    /**
	     * @return the delta
	     */
	    public int getDelta() {
	        return delta;
	    }
	    /**
	     * @param delta the delta to set
	     */
	    public void setDelta(int delta) {
	        this.delta = delta;
	    }
	    /**
	     * @return the theta
	     */
	    public int getTheta() {
	        return theta;
	    }
	    /**
	     * @param theta the theta to set
	     */
	    public void setTheta(int theta) {
	        this.theta = theta;
	    }
	    /**
	     * @return the lowAlpha
	     */
	    public int getLowAlpha() {
	        return lowAlpha;
	    }
	    /**
	     * @param lowAlpha the lowAlpha to set
	     */
	    public void setLowAlpha(int lowAlpha) {
	        this.lowAlpha = lowAlpha;
	    }
	    /**
	     * @return the highAlpha
	     */
	    public int getHighAlpha() {
	        return highAlpha;
	    }
	    /**
	     * @param highAlpha the highAlpha to set
	     */
	    public void setHighAlpha(int highAlpha) {
	        this.highAlpha = highAlpha;
	    }
	    /**
	     * @return the lowBeta
	     */
	    public int getLowBeta() {
	        return lowBeta;
	    }
	    /**
	     * @param lowBeta the lowBeta to set
	     */
	    public void setLowBeta(int lowBeta) {
	        this.lowBeta = lowBeta;
	    }
	    /**
	     * @return the highBeta
	     */
	    public int getHighBeta() {
	        return highBeta;
	    }
	    /**
	     * @param highBeta the highBeta to set
	     */
	    public void setHighBeta(int highBeta) {
	        this.highBeta = highBeta;
	    }
	    /**
	     * @return the lowGamma
	     */
	    public int getLowGamma() {
	        return lowGamma;
	    }
	    /**
	     * @param lowGamma the lowGamma to set
	     */
	    public void setLowGamma(int lowGamma) {
	        this.lowGamma = lowGamma;
	    }
	    /**
	     * @return the midGamma
	     */
	    public int getMidGamma() {
	        return midGamma;
	    }
	    /**
	     * @param midGamma the midGamma to set
	     */
	    public void setMidGamma(int midGamma) {
	        this.midGamma = midGamma;
	    }
	    /**
	     * @return the signal
	     */
	    public int getSignal() {
	        return signal;
	    }
	    /**
	     * @param signal the signal to set
	     */
	    public void setSignal(int signal) {
	        this.signal = signal;
	    }
	    /**
	     * @return the meditation
	     */
	    public int getMeditation() {
	        return meditation;
	    }
	    /**
	     * @param meditation the meditation to set
	     */
	    public void setMeditation(int meditation) {
	        this.meditation = meditation;
	    }
	    /**
	     * @return the attention
	     */
	    public int getAttention() {
	        return attention;
	    }
	    /**
	     * @param attention the attention to set
	     */
	    public void setAttention(int attention) {
	        this.attention = attention;
	    }
}

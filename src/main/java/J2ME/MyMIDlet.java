package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameHost;

public class MyMIDlet extends MIDlet {


    
    /**
     * 主画面
     */
    public Display m_display;
    
    public static int startCount = 0;

 
    public MyMIDlet() {
    }
    
    public void reset()
    {
    }   
    protected void startApp() {
    	// startApp runs again after every pause, so startCount stops a second engine from being
    	// created. Later calls only bring the canvas back.
    	if(startCount == 0){
    		 GameCanvas gc = new GameCanvas(MyMIDlet.this); 
    		 gc.start2(); 
    		 startCount++;
    	}else{
    		showScreen(); // 再次按下主界面键返回时
    	}
    	
    }   
    protected void pauseApp() { //　显示暂停界面
    	if(GameHost.instance.canvas!=null){
    		GameHost.instance.canvas.hideNotify();
    	}
    }
    
    protected void destroyApp(boolean unconditional) { //　销毁时
    }
 
    
    public void showScreen()  //　显示屏幕
    {
        try
        {
            // The first call creates the display and the controller. Later calls expect
            // GameHost.instance and its canvas to exist already.
            if(m_display == null){
        	m_display = Display.getDisplay(this);	
        	new GameHost(this);  
            }else {
            	GameHost.instance.canvas.showNotify();
            	// Setting the shown canvas again would queue its hideNotify after this showNotify.
            	if(m_display.getCurrent() != GameHost.instance.canvas)
               	m_display.setCurrent(GameHost.instance.canvas);
       
            }
                	
        }
        catch(Exception e)
        {
            // Any failure while showing the screen ends the MIDlet.
            destroyApp(false);
            notifyDestroyed();
        }
    }
    public void refresh(){
    	showScreen();
    }
    public void resume()    { 
    	reset();
    }
}

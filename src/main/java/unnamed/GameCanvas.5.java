package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable{

	int screen;

	public int panelOffset;
	public int stageCount;
	
	private Image logoFrames[];
	private Image background2;
	
	private String[][][] textTable;
	public String[] enemyLabels;

	private int[] animFrames;
	private int[] bobOffsets;
	private int[] repeatKeys;
	private int[][] grid;
	private Image[] playerImages;
	
	public Image[] iconImages;
	public Image[] buttonImages;
	public Image[] bulletImages;
	public Image[] arrowImages;
	public Image[] explosionImages;
	public Image[] monsterImages;
	public Vector sprites;
	private Vector items;
	private int animFrameIndx;
	private int g_PlayerAniFrame;
	private int delayTimer;
	private int gameTime;
	
	public Hashtable itemTable;
	public Hashtable[] caches;
	private ItemRecord PR;
	private Record player;
	private int fileIndex;

	public boolean debug;
	public boolean gameOver;
	public static int instances;
	public boolean vibrating;
	private int cursorRow;
	public int selectedItem,debugFrame,gridCols,gridRows,playerPosx,Xtra;
	public String statusText;
	public int angle;
	public boolean bonusActive;
	public int bonusTimer;
	
	/**
	 * Works as a toggle. With angle 0 it opens the picker and fills labels with candidates for
	 * cursorRow. Otherwise it commits the picked entry to that slot and closes the picker.
	 */
	public final void toggleSlot(){   //放入物品
    	if(this.angle==0){
    		this.level=0;
    		this.angle=1;
    		this.pressKey=0;
    		this.fileIndex = 0;
    		String s ="";
    		for (int i=0; i <this.battle.cells.size(); i++){
    			int valu = ((CellData)(this.battle.cells.elementAt(i))).value;  
    			// Values of 66 or less are never offered in any row.
    			if (valu>66){
    				if(this.cursorRow==0){
    					// Row 0 takes two five-value windows that move with the stage. Stage 0
    					// takes 97..101 and 130..134, and each stage shifts both windows up by 5.
    					if( (valu > (0x60+this.battle.stage*5) && valu<(0x66+this.battle.stage*5)) || (valu > (0x81+this.battle.stage*5) && valu<(0x87+this.battle.stage*5)) ){
    						s+= ","+ valu;
    					}
    				}else if(this.cursorRow==1){
    					if(valu<0x61){
    						// Rows 1 to 3 take every third value, offset by one per row, in two
    						// bands: below 0x61, and from 0x70 to 0x81.
    						if( (valu-0x43)%3==0 ){
    							s+= ","+ valu;
    						}
    					}else{
    						if(valu>0x6F && valu<0x82){
    							if( (valu-0x70)%3==0 ){
    								s+= ","+ valu;
    							}
    						}
    					}
    				}else if(this.cursorRow==2){
    					if(valu<0x61){
    						if( (valu-0x44)%3==0 ){
    							s+= ","+ valu;
    						}
    					}else{
    						if(valu>0x6F && valu<0x82){
    							if( (valu-0x71)%3==0 ){
    								s+= ","+ valu;
    							}
    						}
    					}
    				}else{
    					if(valu<0x61){
    						if( (valu-0x45)%3==0 ){
    							s+= ","+ valu;
    						}
    					}else{
    						if(valu>0x6F && valu<0x82){
    							if( (valu-0x72)%3==0 ){
    								s+= ","+ valu;
    							}
    						}
    					}
    				}
    			}
            }
    		// "-1" always leads the list, so the picker has an empty entry even when no cell
    		// matches.
    		if(s.length()==0){
    			this.labels= TextUtil.split("-1", ",");
    		}else{
    			this.labels= TextUtil.split("-1"+s, ",");
    		}
    	}else{
    		int amount = 0;
    		if (this.battle.slots[cursorRow]!=0){
    			ItemRecord obj = (ItemRecord)this.itemTable.get(Integer.valueOf(""+this.battle.slots[cursorRow]));
        		if(this.cursorRow==0){
	    			// Slot 0 costs gold: requiredLevel + (value - 1) * 20, so requiredLevel 5 at
	    			// value 3 costs 5 + 40 = 45. The item already in the slot is charged back
	    			// first, so swapping items moves only the difference.
	    			amount = obj.requiredLevel + Integer.parseInt(""+this.battle.values.elementAt(Room.findCell(this.battle.cells,  obj.type))) * 20-20;
	    			this.battle.gold-=amount;
	    			 this.setRepeatKey(2, 2);
    			}else{
    				// The other three slots cost power: requiredLevel + (value - 1) * 3, so value
    				// 3 adds 6 to requiredLevel.
    				amount = obj.requiredLevel + Integer.parseInt(""+this.battle.values.elementAt(Room.findCell(this.battle.cells,  obj.type))) * 3-3;
	    			this.battle.power-=amount;
	    			 this.setRepeatKey(3, 2);
    			}

    			// Flag "0" marks the cell's item as no longer placed, and line 153 sets "1" for
    			// the new one. This keeps flags in step with slots.
    			this.battle.flags.setElementAt("0", Room.findCell(this.battle.cells,  obj.type));
    		}
    		
    		
    		if(this.fileIndex==0){
    			this.battle.slots[cursorRow] =0;
    		}else{
    			int basePrice= 0;
    			// Entry 0 of labels is always "-1", the empty choice, so only a fileIndex above 0
    			// names a real item.
    			this.battle.slots[cursorRow] =Integer.parseInt(this.labels[this.fileIndex]);
    			ItemRecord obj = (ItemRecord)this.itemTable.get(Integer.valueOf(this.labels[this.fileIndex]));
    			if(this.cursorRow==0){
    				basePrice = obj.requiredLevel + Integer.parseInt(""+this.battle.values.elementAt(Room.findCell(this.battle.cells,  obj.type))) * 20-20;
	    			this.battle.gold+=basePrice;
	    		 // Hint code 1 means the new item costs more than the one it replaced, 2 means not
	    		 // more. Removing without a replacement always leaves 2.
	    		 this.setRepeatKey(2,(basePrice>amount?1:2) );
    			}else{
    				basePrice = obj.requiredLevel + Integer.parseInt(""+this.battle.values.elementAt(Room.findCell(this.battle.cells,  obj.type))) * 3-3;
	    			this.battle.power+=basePrice;
	    			 this.setRepeatKey(3, (basePrice>amount?1:2));
    			}
    			
    			this.battle.flags.setElementAt("1", Room.findCell(this.battle.cells,  obj.type));
    		}
    		this.angle=0;
    	}
    }   
	/**
	 * A v of 0 clears every hint whatever i is. Any other v sets only entry i, so the array must
	 * already exist.
	 */
	public final void setRepeatKey(int i,int v){
    	if(v==0){
    		this.repeatKeys =new int[6];
    	}else{
    		this.repeatKeys[i]=v;
    	}
    }
	private int cursorFrame;

	private int roundSize;

	private int headerPadding;
	public int level;  
	public int panelOffsetx;
	public boolean animating;
	public boolean drawBlock;
	public Room battle;
	private int pressKey;
	/**
	 * The panel slides 30 px per frame toward 208 while open. When debug is set it slides back out
	 * until panelOffset drops below 0, ending at -2 when it starts from 208.
	 */
	public final void drawEquipment(Graphics g){
    	if(debug){
    		if(this.panelOffset>= 0){
    			this.panelOffset-=30;
    		}
    	}else{
    		if (this.panelOffset <208){
    			this.panelOffset+=30;
    			
	    		if(this.panelOffset>=208){
	    			this.panelOffset=208;
	    		}
    		}
    	}
		if(this.logoFrames==null){
			this.logoFrames=new Image[18];
			int i=0; 
			// One failed load ends the loop and leaves the rest of the frames null. Since the
			// array is then non-null, the load is never retried.
			try{
				 while(i<18){
					 this.logoFrames[i] = Image.createImage("/pInfo/"+(i+1)+".png");
					 i++;
				 }
			}catch (IOException e){

			}
		}
    	drawPanel(g, 12,-254+this.headerPadding, 152, 210, 0,  this.panelOffset, false);
    	g.setColor(255, 255, 255);
    	g.drawString("装备", 15+2, -254+this.headerPadding+29+this.panelOffset, 36);
        drawBorder(g, 16, -254+headerPadding+30+this.panelOffset, 144, 0);
        drawBorder(g, 16, -254+headerPadding+30+60+this.panelOffset, 144, 0);
        drawBorder(g, 16+48, -254+headerPadding+33+this.panelOffset, 0, 57);
        drawBorder(g, 16+48+96, -254+headerPadding+33+this.panelOffset, 0, 170);
        g.drawImage(this.logoFrames[15], 16, -254+headerPadding+33+this.panelOffset,20);
        // The menu takes focus only once the panel has fully slid in.
        if(debug || this.panelOffset<208){
        	this.battle.menu.setFocus(0);
        }else{
        	this.battle.menu.setFocus(1);
        }
        this.battle.menu.drawMenu(g, 12+73, -254+headerPadding+180+this.panelOffset);
        
        this.battle.menu.refresh();
        for(int i = 0; i < 2; i++) {
			for(int j = 0; j < 2; j++) {
				g.drawImage(this.logoFrames[8+(i<<1)+j], 16+12+j*85, -254+headerPadding+30+60+this.panelOffset+8+i*47,20);
				g.drawImage(this.logoFrames[12], 16+12+j*85, -254+headerPadding+30+60+this.panelOffset+8+i*47+12,20);
				// i<<1|j gives slot numbers 0..3 in row-major order across the 2x2 grid.
				if( this.battle.slots[i<<1|j]!=0){
					this.PR = (ItemRecord)this.itemTable.get(Integer.valueOf(""+this.battle.slots[i<<1|j]));
						g.drawImage(this.monsterImages[PR.iconIndex],16+12+j*85+16,-254+headerPadding+30+60+this.panelOffset+8+i*47+12+16, 3);
						// Cell values appear to be stored one above the level shown, so 1 is drawn
						// as 0.
						drawNumber(g, 16+12+j*85+16,-254+headerPadding+30+60+this.panelOffset+8+i*47+12+16,Integer.parseInt((this.battle.values.elementAt(Room.findCell(this.battle.cells,  this.PR.type))+"")) -1);
					
				}
					
			}
		}
        for(int	i = 0; i < 4; i++) {
        	if(this.cursorRow == i) {
        		g.setColor(167, 127, 79);
        		g.fillRect(95, -254+headerPadding+33+this.panelOffset+ i*14, 65, 13);
        	} 
        	g.drawImage(this.logoFrames[8+i], 12+56, -254+headerPadding+33+this.panelOffset+i*14,20);
        	if (this.battle.slots[i]==0){
        		g.drawImage(this.arrowImages[1], 95, -254+headerPadding+33+this.panelOffset+i*14,20);
        	}else{
        		g.drawImage(this.explosionImages[this.battle.slots[i]], 95, -254+headerPadding+33+this.panelOffset+i*14,20);
        	}
        }
        if(this.repeatKeys[5]>0){
        	g.drawImage(this.logoFrames[12+this.repeatKeys[5]], 206, -254+headerPadding+40+this.panelOffset+125,20);//放入提示
        }
        if(this.angle==1){
        	drawPanelEx(g, 12+36+16, -254+headerPadding+33+14+14*cursorRow,96, 110, 0, this.panelOffset, 3, false);
        	drawBorder(g, 64, -254+headerPadding+33+14+14*cursorRow+this.panelOffset, 0, 110);
        	g.drawImage(this.iconImages[16], 111, -254+headerPadding+headerPadding+33+32+14*cursorRow+this.panelOffset-8-this.bobOffsets[this.animFrameIndx],17);
        	g.drawImage(this.iconImages[17], 111, -254+headerPadding+33+32+14*cursorRow+this.panelOffset+75+8+this.bobOffsets[this.animFrameIndx],17);
        	
        	this.animFrameIndx++;
        	if(this.animFrameIndx>=this.bobOffsets.length){
        		this.animFrameIndx=0;
        	}
        	// The picker shows a window of five entries starting at pressKey. Negative entries
        	// draw the empty-slot arrow.
        	for(int i = this.pressKey; i < this.pressKey + 5; i++) {
    			if( i< this.labels.length ){
    				if(this.fileIndex == i) {
    					g.setColor(167, 127, 79);
    					g.fillRect(68, -254+headerPadding+33+34+14*cursorRow+this.panelOffset+(i-this.pressKey)*15, 92, 13);
    				} 
    				if(Integer.parseInt(this.labels[i])<0){
    					g.drawImage(this.arrowImages[3], 111,-254+headerPadding+33+34+14*cursorRow+this.panelOffset+(i-this.pressKey)*15,17);
    				}else{
    					g.drawImage(this.explosionImages[Integer.parseInt(this.labels[i])], 111,-254+headerPadding+33+34+14*cursorRow+this.panelOffset+(i-this.pressKey)*15,17);
    				}
    			}
        	}
        	
        	
        }
        
           
    }
	/**
	 * A height of 0 draws a 3 px horizontal rule, dark, light, dark. Any other height draws the
	 * same rule vertically and ignores width.
	 */
	public static void drawBorder(Graphics g, int x, int y, int width, int height) {
		if(height == 0) {
			g.setColor(79, 26, 45);
			g.fillRect(x, y, width, 1);
			g.fillRect(x, y+2, width, 1);
			g.setColor(160, 89, 67);
			g.fillRect(x, y+1, width, 1);
		} else {
			g.setColor(79, 26, 45);
			g.fillRect(x, y, 1, height);
			g.fillRect(x+2, y, 1, height);
			g.setColor(160, 89, 67);
			g.fillRect(x+1, y, 1, height);
		}
	}

	private String[] labels;

	public int bonusCount;

	public int pageIndex2;
	public final void  drawSkillPanel(Graphics g){
    	if(debug){
    		if(this.panelOffset>= 0){
    			this.panelOffset-=30;
    		}
    	}else{
    		if (this.panelOffset <208){
    			this.panelOffset+=30;
    			
    			// While the panel slides in, the list is held at its first page.
    			this.pageIndex2=0;
	    		if(this.panelOffset>=208){
	    			this.panelOffset=208;
	    		}
    		}
    	}
		if(this.logoFrames==null){
			this.logoFrames=new Image[18];
			int i=0; 
			try{
				 while(i<18){
					 this.logoFrames[i] = Image.createImage("/pInfo/"+(i+1)+".png");
					 i++;
				 }
			}catch (IOException e){

			}
		}
    	drawPanel(g, 12-this.roundSize,-254+this.gameTime,176-((12-this.roundSize)<<1), 180, 0,  this.panelOffset, false);
    	g.setColor(255, 255, 255);
    	
    	g.drawImage(this.buttonImages[32], 15+2, -254+this.gameTime+29+this.panelOffset,36);
        drawBorder(g, 16-this.roundSize, -254+gameTime+30+this.panelOffset, 208, 0);
        drawBorder(g, 16-this.roundSize, -254+gameTime+30+4+30+this.panelOffset, 208, 0);
        drawBorder(g, 16-this.roundSize+100, -254+gameTime+30+3+this.panelOffset, 0, 31);
        drawBorder(g, 16-this.roundSize+103, -254+gameTime+30+16+this.panelOffset, 105, 0);
        g.drawImage(this.logoFrames[16], 16-this.roundSize+144+6,-254+gameTime+30+4+this.panelOffset,24);
        // grid rows are indexed by stage * 5 + level, so each stage owns five consecutive rows.
        drawNumber(g, 16-this.roundSize+144+7,-254+gameTime+30+4+4+this.panelOffset,this.grid[this.battle.stage*5+this.level][0]);
        
        g.drawImage(this.logoFrames[17], 16-this.roundSize+144+6,-254+gameTime+30+4+this.panelOffset+16,24);
        drawNumber(g, 16-this.roundSize+144+7,-254+gameTime+30+4+4+this.panelOffset+16,this.grid[this.battle.stage*5+this.level][1]);
        
        for(int i = 0; i < 3; i++) {
        	g.drawImage(this.bulletImages[18], 16-this.roundSize+1+i*33, -254+gameTime+32+this.panelOffset, 20);
        	if (this.battle.slotLevels[i]!=0){
        		g.drawImage(this.playerImages[5+this.battle.stage*5+ this.battle.slotLevels[i]-1], 16-this.roundSize+1+16+i*33, -254+gameTime+32+this.panelOffset+16, 3);
        	}
        	
		}
        // While a slot is being chosen, the cursor blinks: it is shown 4 frames out of every 8.
        if(this.g_PlayerAniFrame%8<4){
        	g.drawImage(this.bulletImages[17], 16-this.roundSize+1+16+33*this.cursorFrame, -254+gameTime+32+this.panelOffset+16, 3);
        }
        
        g.drawImage(this.iconImages[18], 16-this.roundSize+1+12, -254+gameTime+32+this.panelOffset+20, 20);
        g.drawImage(this.iconImages[0], 16-this.roundSize+1+33+12, -254+gameTime+32+this.panelOffset+20, 20);
        g.drawImage(this.iconImages[19], 16-this.roundSize+1+33+33+12, -249+gameTime+32+this.panelOffset+20, 20); 
       
        
        // Only three of the five rows are visible, from pageIndex2 to pageIndex2 + 2, so
        // pageIndex2 must stay within 0..2.
        for(int i = this.pageIndex2; i < this.pageIndex2 + 3; i++) {
        	g.drawImage(this.bulletImages[18], 16-this.roundSize+1, -249+gameTime+30+45+this.panelOffset+33*(i-this.pageIndex2), 20);
			if (this.battle.unlocked[i]==1){
				g.drawImage(this.playerImages[5+this.battle.stage*5+i], 16-this.roundSize+1+16, -249+gameTime+30+45+this.panelOffset+33*(i-this.pageIndex2)+16, 3); 
			}else{
				g.drawImage(this.playerImages[10+this.battle.stage*5+i], 16-this.roundSize+1+16, -249+gameTime+30+45+this.panelOffset+33*(i-this.pageIndex2)+16, 3); 
			}
			drawPanelEx(g, 16-this.roundSize+24+8, -249+gameTime+30+56+(i-this.pageIndex2<<5),176-(16-this.roundSize+32), 21, 0, this.panelOffset, 1, (this.level==i?true:false) );
			g.drawImage(this.playerImages[i+this.battle.stage*5], 16-this.roundSize+24+8+3, -249+gameTime+30+60+this.panelOffset+32*(i-this.pageIndex2), 20);
		}
        
        

        g.drawImage(this.iconImages[16], 16-this.roundSize+48+24+12+12-1, -249+gameTime+30+44+this.panelOffset-this.bobOffsets[this.animFrameIndx],17);//上
        g.drawImage(this.iconImages[17], 16-this.roundSize+48+24+12+12-1, -254+gameTime+30+3+1+12+12+12-3+110+this.panelOffset+this.bobOffsets[this.animFrameIndx],17);//下
        
        // Outside slot choice the blink counter and slot cursor reset, and only the arrows bob.
        if(!this.vibrating){
        	this.g_PlayerAniFrame = 0;
        	this.cursorFrame=0;
        	this.animFrameIndx++;
        	if(this.animFrameIndx>=this.bobOffsets.length){
        		this.animFrameIndx=0;
        	}
        }else{
        	this.g_PlayerAniFrame++;
        }
       
    }
	/**
	 * level wraps within 0..4. Wrapping to the last row shows the last page, rows 2..4. In
	 * slot-choice mode this moves cursorFrame instead, wrapping within 0..2.
	 */
	public final void moveRowUp(){
    	if(!this.vibrating){
    		if(this.level<=0){
	    		this.level=5-1;
	    		this.pageIndex2=5-3;
	    	}else{
	    		this.level--;
	    		if(this.pageIndex2>0){
	    			this.pageIndex2--;
	    		}
	    	}
    	}else{
    		if(this.cursorFrame>0){
    			this.cursorFrame--;
    		}else{
    			this.cursorFrame=3-1;
    		}
    	}
    	
    }
	public final void moveRowDown(){
    	if(!this.vibrating){
    		if(this.level>=5-1){
	    		this.level=0;
	    		this.pageIndex2=0;
	    	}else{
	    		this.level++;
	    		// The page scrolls once level passes row 2. Stepping to level 3 shows rows 1..3.
	    		if(this.level>(3-1)){
	    			this.pageIndex2++;
	    		}
	    	}
    	}else{
    		if(this.cursorFrame<3-1){
    			this.cursorFrame++;
    		}else{
    			this.cursorFrame=0;
    		}
    	}
    	
    }
	public final void confirmSlot(){
    	if(this.vibrating){
    		// Stored as level + 1 because 0 in slotLevels means an empty slot.
    		this.battle.slotLevels[this.cursorFrame] = this.level+1;
    		this.vibrating=false;
    		// The dialog advances only when it is waiting at phase 19.
    		if(AppController.resources.dialog.phase==19){
				AppController.resources.dialog.phase++;
    		}
    	}else{
    		if (this.battle.unlocked[this.level]==1){
        		this.cursorFrame =0;
        		this.vibrating=true;
        	}else{
        		// A locked row does not enter slot choice. It starts a 26-tick bonus timer
        		// instead.
        		this.bonusActive = true;
        		this.bonusTimer = 26;
        	}
    	}
    	
    }
	/**
	 * The tab index wraps within 0..2, and sprites is dropped on every change.
	 */
	public final void cycleTabLeft(){
    	if (this.buttonCount >0){
    		this.buttonCount--;
    	}else{
    		this.buttonCount =2;
    	}
    	this.sprites =null;
    }
	public final void cycleTabRight(){
    	if (this.buttonCount <2){
    		this.buttonCount++;
    	}else{
    		this.buttonCount =0;
    	}
    	this.sprites =null;
    }
	public int gameScore;
	public int buttonCount;
    private int tabPanelTop,tabPanelInset;
	public final void drawTabPanel(Graphics g, int i2,int xoffset,int yOffset){
    	// A negative i2 keeps the current tab and draws the page indicator. Any other value forces
    	// that tab.
    	if(i2>=0){
    		this.buttonCount=i2;
    	}
    	if(debug){
    		if(this.panelOffset>= 0){
    			this.panelOffset-=30;
    		}
    	}else{
    		if (this.panelOffset <208){
    			this.panelOffset+=30;
	    		if(this.panelOffset>=208){
	    			this.panelOffset=208;
	    		}
    		}
    	}
    	drawPanel(g, 12-this.tabPanelInset+xoffset,-254+this.tabPanelTop+yOffset, 176, 210, 0,  this.panelOffset, false);
    	if(i2<0){
    		drawSlotCount(g,xoffset+146,-203+panelOffset+yOffset, this.buttonCount+1);
        	drawNumber(g,154+xoffset,-203+panelOffset+yOffset,3);
        	g.drawImage(this.iconImages[10], 138+8+xoffset,-203+panelOffset+yOffset,20);
    	}
        for (int i=0; i <4; i++){
        	drawPanelEx(g, 12-this.tabPanelInset+4+xoffset,-254+this.tabPanelTop+30+10+i*(21+Config.rowSpacing+2)+yOffset, 176-(((12-this.tabPanelInset+4)<<1)), 21, 0,  this.panelOffset, 2, false);
        	g.drawImage(this.buttonImages[5+i],18-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+i*(21+Config.rowSpacing+2)+3+this.panelOffset+yOffset,20);
        }
        // stats[tab][0] is 1-based: 0 means nothing is selected, and the cache key is the value
        // minus one.
        if(this.battle.stats[this.buttonCount][0]>0){
        	g.setColor(255,255,255);
        	player = (Record)this.caches[this.buttonCount].get(Integer.valueOf((this.battle.stats[this.buttonCount][0]-1)+""));
        	g.drawString(player.label,17-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+0*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,20);
        	switch (this.buttonCount){
        		case 0:
        			// For tab 0 the value is a comma list, and its second field is the count
        			// shown.
        			String v[]  =TextUtil.split(player.value, ",");
        			drawSlotCount(g,45-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+6+1*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,(Integer.parseInt(v[1])) );
        			g.drawImage(this.iconImages[13], 45-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+6+1*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,20);
            		g.drawString(this.enemyLabels[player.labelIndex],17-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+2*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,20);
            		g.drawString(player.description,25-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+3*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,20);
        			break;
            	case 1:
            		drawSlotCount(g,45-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+6+1*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,(Integer.parseInt(player.value)) );
            		g.drawImage(this.iconImages[13], 45-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+6+1*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,20);
            		g.drawString(this.enemyLabels[player.labelIndex],17-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+2*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,20);
            		g.drawString(player.description,25-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+3*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,20);
            		break;
                case 2:
                	drawScrollingText(g,  17-this.tabPanelInset+xoffset, -254+this.tabPanelTop+30+10+1*(21+Config.rowSpacing+2)+3+19+this.panelOffset+yOffset, 208, Config.rowSpacing, player.value);
                    g.drawString("竞技场" ,17-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+2*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,20);
                	g.drawString(player.description,25-this.tabPanelInset+xoffset,-254+this.tabPanelTop+30+10+3*(21+Config.rowSpacing+2)+3+21+this.panelOffset+yOffset,20);
                	break;
                default:
                	break;
        	}
        }else{
        		// With nothing selected the confirm dialog is cancelled, so it only shows over a
        		// record.
        		this.gameOver = false;
        } 
    	
		if(this.gameOver){
			drawConfirmDialog(g, 1);
			
		}
    	
    }
}

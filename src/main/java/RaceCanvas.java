import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

/**
 *
 * RaceCanvas class:
 * 
 * the race screen of the top down tank racer, drawn on a GameCanvas
 */
public final class RaceCanvas extends GameCanvas implements Runnable
{
    private final TankRacerMIDlet midlet;
    private final Graphics graphics;
    /* thread that loops to create the frames */
    private volatile Thread thread = null;
    /* Sprites for each tank */
    public static Vector tanks = new Vector();
    private Tank player, currentTank;
    private TankSprite blueTank, redTank, yellowTank;
    private TiledLayer track;
    private LevelLoader levelLoader;
    /* game control flags */
    private boolean resetPending, finished, raceCompleted;
    public int hitDx, hitDy;
    private int keyStates;
    public static LayerManager layerManager;
    private DelayTimer songTimer = new DelayTimer(0L);
    private DelayTimer startupTimer;
    private DelayTimer wrongWayTimer = new DelayTimer(0L);
    /* timer used for controlling the start countdown sequence */
    private DelayTimer countdownTimer = new DelayTimer(0L);
    /* timer used to delay showing results when race is finished */
    private DelayTimer finishTimer;
    /* score timer */
    private Stopwatch raceStopwatch = new Stopwatch();
    public boolean levelScreen, racing;
    public boolean[] keyHeld;
    /* keys 1 and 3 combine a turn with the up key */
    public boolean keyOne, keyThree, wrongWay;
    /* stored best result */
    public ScoreStore scores = new ScoreStore();
    private int trackPixelHeight, trackPixelWidth;
    /**
     * static variables and methods to deal with viewing area
     */
    //buffer between player and view edge for scrolling screen
    public static int scrollMarginX, scrollMarginY;
    //view coordinates in the level
    public static int viewX, viewY;
    //speed the screen scrolls
    public static int scrollStep;
    /* current level */
    public int level;
    public boolean songPlaying, soundOn;
    /* screen area to center the viewport on */
    private static int screenOffsetX, screenOffsetY;
    private int tankWidth, tankHeight, cellWidth, cellHeight;
    public int minCol, maxCol, minRow, maxRow, speedBars;
    /* number of laps in current level */
    private int lapsTotal;

    /**
     * constructor
     * @param midlet the parent midlet
     * @param levelNumber level number
     * @throws IOException
     */
    public RaceCanvas(TankRacerMIDlet midlet, int levelNumber) throws IOException
    {
        // true suppresses key events for game action keys, so directions and fire are read through
        // getKeyStates in the loop. Only the other keys reach keyPressed and keyReleased.
        super(true);
        keyHeld = new boolean[4];
        this.midlet = midlet;
        /* set fullscreen mode */
        setFullScreenMode(true);
        startupTimer = new DelayTimer(3000);
        /* level screen is not shown */
        levelScreen = false;
        graphics = getGraphics();
        //go to load a level, and create the tank sprites, and add all to layer manager
        loadLevel(levelNumber);
        this.player = loadTank("green");
        this.blueTank = this.loadTankSprite("blue");
        this.redTank = this.loadTankSprite("red");
        this.yellowTank = this.loadTankSprite("yellow");
        // tanks is static and shared by every RaceCanvas, so it is emptied before this race's
        // tanks are added. The player stays at index 0. updateRace casts every element to Tank.
        tanks.removeAllElements();
        tanks.addElement(player);
        tanks.addElement(blueTank);
        tanks.addElement(redTank);
        tanks.addElement(yellowTank);
        // The track is built from levelLoader, so loadLevel must already have run. It is built
        // only here, so a later loadLevel call does not change this layer.
        track = loadTrack();
        trackPixelHeight = track.getHeight();
        trackPixelWidth = track.getWidth();
        layerManager = new LayerManager();
        // LayerManager draws index 0 on top. The tanks are appended before the track so they are
        // painted over it.
        layerManager.append(player);
        layerManager.append(blueTank);
        layerManager.append(redTank);
        layerManager.append(yellowTank);
        layerManager.append(track);
        cellWidth = track.getCellWidth();
        cellHeight = track.getCellHeight();
        tankWidth = player.getWidth();
        tankHeight = player.getHeight();
        this.resetRace();
        RaceCanvas.screenOffsetX = this.centerOffsetX();
        RaceCanvas.screenOffsetY = this.centerOffsetY();
        // The scroll margin is three tank widths. With 16-pixel tanks that is 48 pixels of the
        // 128-pixel view.
        RaceCanvas.scrollMarginX = tankWidth * 3;
        RaceCanvas.scrollMarginY = tankHeight * 3;
        soundOn = midlet.musicEnabled;
        //set starting x,y point here
        player.setPositionFixed(levelLoader.startX, levelLoader.startY);
        player.onGround = true;
        blueTank.setPositionFixed(levelLoader.startX + 32, levelLoader.startY);
        blueTank.setTileMap(this.track);
        redTank.setPositionFixed(levelLoader.startX, levelLoader.startY + 48);
        redTank.setTileMap(this.track);
        yellowTank.setPositionFixed(levelLoader.startX + 32, levelLoader.startY + 48);
        yellowTank.setTileMap(this.track);
        // Start with the player's corner at the middle of the view, 64 pixels in from each side.
        // centerView and advanceView then clamp it to the track.
        RaceCanvas.viewX = player.getX() - this.viewWidth() / 2;
        RaceCanvas.viewY = player.getY() - this.viewHeight() / 2;
        lapsTotal = levelLoader.laps;
        //set the countdown timer, and start a countdown to the race
        countdownTimer = new DelayTimer(3000);
        racing = false;
    }

    /**
     * start the thread method
     */
    public final synchronized void startThread()
    {
        // Read musicEnabled again so a sound setting changed while the race was hidden takes
        // effect on restart.
        soundOn = midlet.musicEnabled;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * stop the thread
     */
    public final synchronized void stopThread()
    {
        thread = null;
    }

    /**
     * thread main loop
     */
    @Override
    public final void run()
    {
        final Thread currentThread = Thread.currentThread();
        try
        {
            /* main loop for frame creation */
            while (currentThread == thread)
            {
                long t = System.currentTimeMillis();
                if (this.isShown())
                {
                    // getKeyStates latches keys pressed since the last call, so a tap shorter than
                    // a frame is still seen once.
                    keyStates = this.getKeyStates();
                    //race started flag is set after countdown timer has expired
                    if (racing)
                    {
                        this.handleKeys(keyStates);
                        this.updateRace();
                    }
                    this.centerView();
                    this.advanceView();
                    this.drawFrame(graphics);
                    /* prepare for race start when timer expires */
                    if (countdownTimer.isExpired())
                    {
                        racing = true;
                        raceStopwatch.start();
                    }
                }
                t = System.currentTimeMillis() - t;
                // Frames are paced to 50 ms, about 20 per second. A frame that already took 50 ms
                // or more only yields, so a slow device runs slower instead of skipping frames.
                if (t < 50)
                {
                    synchronized (this)
                    {
                        // wait needs this object's monitor, which is why it sits in a synchronized
                        // block. An InterruptedException ends the loop.
                        wait(50 - t);
                    }
                }
                else
                {
                    // always give up cpu if we don't wait
                    Thread.yield();
                }
            }
        }
        catch (InterruptedException e)
        {
            // exit
        }
    }

    /**
     * load a tank sprite
     * @param c - color of the png to load
     * @return the new tank
     * @throws IOException
     */
    private final Tank loadTank(final String c) throws IOException
    {
        final Image image = Image.createImage("/res/tank" + c + ".png");
        return new Tank(image, 16, 16);
    }

    /**
     * loads a tank sprite
     * @param c - color of the png to load
     * @return the new tank sprite
     * @throws IOException
     */
    private final TankSprite loadTankSprite(final String c) throws IOException
    {
        Image image = Image.createImage("/res/tank" + c + ".png");
        return new TankSprite(image, 16, 16);
    }

    /**
     * loads a level map
     * @return the new TiledLayer
     * @throws IOException
     */
    private final TiledLayer loadTrack() throws IOException
    {
        final Image objectImage = Image.createImage("/res/board2.png");
        final TiledLayer tiledLayer = new TiledLayer(levelLoader.width, levelLoader.height,
                objectImage, 16, 16);
        // Cells are stored row by row. For example, with a width of 20, index 45 maps to column 5,
        // row 2. TiledLayer.setCell throws if the array holds more than width × height entries or
        // a tile index the image does not have.
        int[] t = levelLoader.cells;
        for (int i = 0; i < t.length; i++)
        {
            int col = i % levelLoader.width;
            int row = (i - col) / levelLoader.width;
            tiledLayer.setCell(col, row, t[i]);
        }
        return tiledLayer;
    }

    /**
     * key pressed handler
     * @param keyCode
     */
    @Override
    public final void keyPressed(int keyCode)
    {
        /* a key press first dismisses the level screen */
        if (levelScreen)
        {
            levelScreen = false;
        }
        else
        {
            switch (keyCode)
            {
                /* right soft key leaves the race */
                case -7:
                    /* stop the game loop */
                    this.stopThread();
                    /* get the stored best result */
                    int levelCounter = Integer.parseInt(scores.loadLevelCounter());
                    if (finished)
                    {
                        if (level < midlet.getLevelCount())
                        {
                            if (levelCounter < level)
                            {
                                /* save the level reached */
                                scores.saveLevelCounter(Integer.toString(level));
                            }
                        }
                    }
                    if (this.soundOn)
                    {
                        SoundManager.getInstance().stop();
                    }
                    // The game loop is already stopped and the music halted before the midlet
                    // changes screen.
                    midlet.restartGame();
                    return;
                /* left soft key and select are ignored */
                case -6:
                    return;
                case -5:
                    return;
                case GameCanvas.KEY_NUM1:
                    keyOne = true;
                    return;
                case GameCanvas.KEY_NUM3:
                    keyThree = true;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * key released handler
     * @param keyCode
     */
    @Override
    public final void keyReleased(int keyCode)
    {
        if (levelScreen)
        {
            levelScreen = false;
        }
        else
        {
            switch (keyCode)
            {
                case GameCanvas.KEY_NUM1:
                    keyOne = false;
                    break;
                case GameCanvas.KEY_NUM3:
                    keyThree = false;
                    break;
            }
        }
    }

    /**
     * using keystates, determine direction and save state
     * @param keyStates
     */
    private final void handleKeys(final int keyStates)
    {
        //advance level on fire key
        if ((keyStates & GameCanvas.FIRE_PRESSED) != 0)
        {
            //if there are more levels, save the result and start next level
            if (finished && level < midlet.getLevelCount())
            {
                /* stop the game loop */
                this.stopThread();
                /* get the stored best result */
                int levelCounter = Integer.parseInt(scores.loadLevelCounter());
                if (levelCounter < level)
                {
                    /* save the level reached */
                    scores.saveLevelCounter(Integer.toString(level));
                }
                /* no more sound */
                if (this.soundOn)
                {
                    SoundManager.getInstance().stop();
                }
                midlet.startLevel(level + 1);
            }
            if (finished && level == midlet.getLevelCount())
            {
                if (soundOn)
                {
                    SoundManager.getInstance().stop();
                }
                midlet.showResult(raceStopwatch.elapsedTime);
            }
        }
        //key held variables allow multiple key presses at once
        //LEFT
        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0)
        {
            keyHeld[0] = true;
        }
        else
        {
            keyHeld[0] = false;
        }
        //RIGHT
        if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0)
        {
            keyHeld[1] = true;
        }
        else
        {
            keyHeld[1] = false;
        }
        //UP
        if ((keyStates & GameCanvas.UP_PRESSED) != 0)
        {
            keyHeld[2] = true;
        }
        else
        {
            keyHeld[2] = false;
        }
        //DOWN
        if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
        {
            keyHeld[3] = true;
        }
        else
        {
            keyHeld[3] = false;
        }
        //game A is left and down together
        if ((keyStates & GameCanvas.GAME_A_PRESSED) != 0)
        {
            keyHeld[0] = true;
            keyHeld[3] = true;
        }
        //game B is right and down together
        if ((keyStates & GameCanvas.GAME_B_PRESSED) != 0)
        {
            keyHeld[1] = true;
            keyHeld[3] = true;
        }
        //keys 1 and 3 turn left or right together with up
        if (keyOne)
        {
            keyHeld[0] = true;
            keyHeld[2] = true;
        }
        if (keyThree)
        {
            keyHeld[1] = true;
            keyHeld[2] = true;
        }
        //translates key input into frame changes and braking of the player
        if (player.active)
        {
            if (keyHeld[0] && !keyHeld[1] && !keyHeld[2] && !keyHeld[3])
            {
                player.advanceFrame(-1);
            }
            else if (!keyHeld[0] && keyHeld[1] && !keyHeld[2] && !keyHeld[3])
            {
                player.advanceFrame(+1);
            }
            if (!keyHeld[0] && !keyHeld[1] && keyHeld[2] && !keyHeld[3])
            {
                player.braking = false;
            }
            else if (!keyHeld[0] && !keyHeld[1] && !keyHeld[2] && keyHeld[3])
            {
                player.braking = true;
            }
            if (!keyHeld[3])
            {
                player.braking = false;
            }
            if (keyHeld[0] && !keyHeld[1] && keyHeld[2] && !keyHeld[3])
            {
                player.advanceFrame(-1);
                player.braking = false;
            }
            if (keyHeld[0] && !keyHeld[1] && !keyHeld[2] && keyHeld[3])
            {
                player.advanceFrame(-1);
                player.braking = true;
            }
            if (!keyHeld[0] && keyHeld[1] && keyHeld[2] && !keyHeld[3])
            {
                player.advanceFrame(+1);
                player.braking = false;
            }
            if (!keyHeld[0] && keyHeld[1] && !keyHeld[2] && keyHeld[3])
            {
                player.advanceFrame(+1);
                player.braking = true;
            }
        }
    }

    /**
     * reset flags for new race
     */
    private final void resetRace()
    {
        resetPending = false;
        finished = false;
        raceCompleted = false;
    }

    /**
     * sets the level number and loads its data
     * @param level - level number
     */
    public final void loadLevel(final int level)
    {
        this.level = level;
        levelLoader = new LevelLoader();
        levelLoader.load(level);
    }

    /**
     * update race, check for collisions and move sprites
     */
    private final void updateRace()
    {
        if (resetPending)
        {
            this.resetRace();
        }
        //update each active tank
        for (int i = 0; i < tanks.size(); i++)
        {
            this.currentTank = (Tank) tanks.elementAt(i);
            if (this.currentTank.active)
            {
                // Tanks on the ground run their normal physics. Any other state is handed to
                // onCollide instead.
                if (currentTank.onGround)
                {
                    currentTank.updatePhysics();
                }
                else
                {
                    currentTank.onCollide();
                }
                // A tank with no health is taken out of updates and out of tank-to-tank
                // collisions, but it is still clamped and checked against cells.
                if (currentTank.health <= 0)
                {
                    currentTank.active = false;
                }
            }
        }
        collideTanks();
        refreshTankOrder();
        if (finished && songTimer.isExpired())
        {
            if (!songPlaying && soundOn)
            {
                int songNumber;
                // Odd levels play song1 and even levels play song2. songPlaying keeps it from
                // restarting on later frames.
                if (level % 2 > 0)
                {
                    songNumber = 1;
                }
                else
                {
                    songNumber = 2;
                }
                SoundManager.getInstance().play("song" + songNumber);
                songPlaying = true;
            }
            // raceCompleted hides the HUD and shows the completion splash in drawFrame.
            raceCompleted = true;
            songTimer.delay = 0L;
        }
        //finish any current level play
        if (finished && finishTimer.isExpired())
        {
            //if there are more levels, save the result and progress to next level
            if (finished && level < midlet.getLevelCount())
            {
                /* stop the game loop */
                this.stopThread();
                /* get the stored best result */
                int levelCounter = Integer.parseInt(scores.loadLevelCounter());
                if (levelCounter < level)
                {
                    /* save the level reached */
                    scores.saveLevelCounter(Integer.toString(level));
                }
                /* no more sound */
                if (soundOn)
                {
                    SoundManager.getInstance().stop();
                }
                midlet.startLevel(level + 1);
            }
            if (finished && level == midlet.getLevelCount())
            {
                if (soundOn)
                {
                    SoundManager.getInstance().stop();
                }
                midlet.showResult(raceStopwatch.elapsedTime);
            }
        }
    }

    /**
     * walks the tank list, leaving the last tank as the current one
     */
    private final void refreshTankOrder()
    {
        for (int i = 0; i < tanks.size(); i++)
        {
            this.currentTank = (Tank) tanks.elementAt(i);
        }
    }

    /**
     * checks for collisions between tanks, and against obstacles.
     * Also checks checkpoints, wrong way driving and race completion
     */
    private final void collideTanks()
    {
        for (int i = 0; i < tanks.size(); i++)
        {
            this.currentTank = (Tank) tanks.elementAt(i);
            // Keep every tank inside the track's pixel area. Clamping and the cell checks run for
            // every tank, active or not; only the tank-to-tank test requires both tanks to be
            // active.
            if (currentTank.getX() < 0)
            {
                currentTank.setX(0);
            }
            if (currentTank.getX() + tankWidth > trackPixelWidth)
            {
                currentTank.setX(trackPixelWidth - tankWidth);
            }
            if (currentTank.getY() < 0)
            {
                currentTank.setY(0);
            }
            if (currentTank.getY() + tankHeight > trackPixelHeight)
            {
                currentTank.setY(trackPixelHeight - tankHeight);
            }
            Vector2 bounceVector = new Vector2();
            //bounce factor in 16.16 fixed point
            final int bounceFactor = (int) (0.8d * 65536d);
            final int px = currentTank.getX();
            final int py = currentTank.getY();

            //cell under the tank centre
            final int playerCol = toCol(px + (tankWidth / 2));
            final int playerRow = toRow(py + (tankHeight / 2));
            //check around tank centre
            if (playerCol - 1 > 0)
            {
                minCol = playerCol - 1;
            }
            else
            {
                minCol = 0;
            }
            if (playerCol + 1 < track.getColumns())
            {
                maxCol = playerCol + 1;
            }
            else
            {
                maxCol = track.getColumns() - 1;
            }
            if (playerRow - 1 > 0)
            {
                minRow = playerRow - 1;
            }
            else
            {
                minRow = 0;
            }
            if (playerRow + 1 < track.getRows())
            {
                maxRow = playerRow + 1;
            }
            else
            {
                maxRow = track.getRows() - 1;
            }
            //clear hit direction
            hitDx = 0;
            hitDy = 0;
            for (int col = minCol; col <= maxCol; col++)
            {
                for (int row = minRow; row <= maxRow; row++)
                {
                    final int cell = track.getCell(col, row);
                    //see if tank overlaps a solid cell
                    if (cell > 0 && cell < 25
                        && px <= cellX(col) + cellWidth
                        && py <= cellY(row) + cellHeight
                        && px + tankWidth >= cellX(col)
                        && py + tankHeight >= cellY(row)
                        && currentTank.collidesWith(track, true))
                    {
                        switch (cell)
                        {
                            //checkpoint 1,3
                            case 1:
                                //checkpoint on start/finish line
                                if (playerRow == levelLoader.cp1Y)
                                {
                                    if (playerCol >= levelLoader.cp1X && playerCol <= levelLoader.cp1X + 5)
                                    {
                                        //only count new laps when 4 is done or at start position
                                        if (currentTank.lapProgress == 0
                                            || currentTank.lapProgress == 4)
                                        {
                                            //first crossing of the starting line
                                            if (currentTank.lapProgress == 0)
                                            {
                                                currentTank.lapProgress = 1;
                                            }
                                            //if 4 is done, add a lap
                                            if (currentTank.lapProgress == 4)
                                            {
                                                currentTank.lapProgress = 1;
                                                currentTank.lapCount += 1;
                                            }
                                        }
                                        //player moving the wrong way
                                        if (currentTank.onGround && currentTank.getVelocityY() > 0)
                                        {
                                            wrongWay = true;
                                            wrongWayTimer = new DelayTimer(2000);
                                        }
                                    }
                                }
                                //checkpoint 3
                                if (playerRow == levelLoader.cp3Y)
                                {
                                    if (playerCol >= levelLoader.cp3X && playerCol <= levelLoader.cp3X + 5)
                                    {
                                        //if 2 is done set lap progess to 3
                                        if (currentTank.lapProgress == 2)
                                        {
                                            currentTank.lapProgress = 3;
                                        }
                                        //player moving the wrong way
                                        if (currentTank.onGround && currentTank.getVelocityY() < 0)
                                        {
                                            wrongWay = true;
                                            wrongWayTimer = new DelayTimer(2000);
                                        }
                                    }
                                }
                                //at the finish
                                if (currentTank.onGround && currentTank.lapCount > lapsTotal)
                                {
                                    currentTank.lapCount = lapsTotal;
                                    finished = true;
                                    finishTimer = new DelayTimer(3000);
                                    raceStopwatch.stop();
                                }
                                break;
                            //checkpoint 2,4
                            //hit checkpoint to add lap progress number
                            case 2:
                                //checkpoint 2
                                if (playerCol == levelLoader.cp2X)
                                {
                                    if (playerRow >= levelLoader.cp2Y && playerRow <= levelLoader.cp2Y + 5)
                                    {
                                        //if 1 is done set lap progess to 2
                                        if (currentTank.lapProgress == 1)
                                        {
                                            currentTank.lapProgress = 2;
                                        }
                                        //player moving the wrong way
                                        if (currentTank.onGround && currentTank.getVelocityX() < 0)
                                        {
                                            wrongWay = true;
                                            wrongWayTimer = new DelayTimer(2000);
                                        }
                                    }
                                }
                                //checkpoint 4
                                if (playerCol == levelLoader.cp4X)
                                {
                                    if (playerRow >= levelLoader.cp4Y && playerRow <= levelLoader.cp4Y + 5)
                                    {
                                        //if 3 is done set lap progess to 4
                                        if (currentTank.lapProgress == 3)
                                        {
                                            currentTank.lapProgress = 4;
                                        }
                                        //player moving the wrong way
                                        if (currentTank.onGround && currentTank.getVelocityX() > 0)
                                        {
                                            wrongWay = true;
                                            wrongWayTimer = new DelayTimer(2000);
                                        }
                                    }
                                }
                                break;
                            // cannon ball, top left
                            case 9:
                                if (playerCol == col && playerRow == row)
                                {
                                    hitDx = -1;
                                    hitDy = 1;
                                    // at low speed push them a bit
                                    if (currentTank.getSpeedFixed() <= 0x00008000)
                                    {
                                        currentTank.setPositionFixed(
                                            currentTank.getPixelX() - 1,
                                            currentTank.getPixelY() + 1);
                                    }
                                }
                                //a hit at speed costs one point of health
                                if (currentTank.getSpeed() > 1)
                                {
                                    currentTank.health -= 1;
                                }
                                if (currentTank.health < 0)
                                {
                                    currentTank.health = 0;
                                }
                                break;
                            // cannon ball, top right corner
                            case 10:
                                if (playerCol == col && playerRow == row)
                                {
                                    hitDx = 1;
                                    hitDy = 1;
                                    if (currentTank.getSpeedFixed() <= 0x00008000)
                                    {
                                        currentTank.setPositionFixed(
                                            currentTank.getPixelX() + 1,
                                            currentTank.getPixelY() + 1);
                                    }
                                }
                                //a hit at speed costs one point of health
                                if (currentTank.getSpeed() > 1)
                                {
                                    currentTank.health -= 1;
                                }
                                if (currentTank.health < 0)
                                {
                                    currentTank.health = 0;
                                }
                                break;
                            // cannon ball, bottom left
                            case 11:
                                if (playerCol == col && playerRow == row)
                                {
                                    hitDx = -1;
                                    hitDy = -1;
                                    if (currentTank.getSpeedFixed() <= 0x00008000)
                                    {
                                        currentTank.setPositionFixed(
                                            currentTank.getPixelX() - 1,
                                            currentTank.getPixelY() - 1);
                                    }
                                }
                                //a hit at speed costs one point of health
                                if (currentTank.getSpeed() > 1)
                                {
                                    currentTank.health -= 1;
                                }
                                if (currentTank.health < 0)
                                {
                                    currentTank.health = 0;
                                }
                                break;
                            // cannon ball, bottom right corner
                            case 12:
                                if (playerCol == col && playerRow == row)
                                {
                                    hitDx = 1;
                                    hitDy = -1;
                                    if (currentTank.getSpeedFixed() <= 0x00008000)
                                    {
                                        currentTank.setPositionFixed(
                                            currentTank.getPixelX() + 1,
                                            currentTank.getPixelY() - 1);
                                    }
                                }
                                //a hit at speed costs one point of health
                                if (currentTank.getSpeed() > 1)
                                {
                                    currentTank.health -= 1;
                                }
                                if (currentTank.health < 0)
                                {
                                    currentTank.health = 0;
                                }
                                break;
                            /* any other solid cell blocks the tank */
                            default:
                                resolveCellBlock(playerCol, playerRow, col, row);
                                if (currentTank.getSpeed() > 1)
                                {
                                    currentTank.health -= 1;
                                }
                                if (currentTank.health < 0)
                                {
                                    currentTank.health = 0;
                                }
                                break;
                        }
                        /* bounce the tank off the hit cell, then clear the hit direction */
                        if (hitDx != 0 || hitDy != 0)
                        {
                            bounceVector.setFixed(
                                hitDx,
                                hitDy);
                            currentTank.bounce(
                                bounceVector,
                                bounceFactor);
                        }
                        hitDx = 0;
                        hitDy = 0;
                    }
                }
            }
            Vector2 tankBounceVector = new Vector2();
            // 0.6 in 16.16 fixed point: 0.6 × 65536 = 39321.6, truncated to 39321.
            final int tankMoveBounceFactor = (int) (0.6 * 65536);
            for (int j = 0; j < tanks.size(); j++)
            {
                Tank t2 = (Tank) tanks.elementAt(j);
                {
                    if (!this.currentTank.equals(t2))
                    {
                        // The cheap bounding box test runs before the pixel-level one. Because
                        // both loops cover every tank, each colliding pair is handled once from
                        // each side in the same frame.
                        if (currentTank.active && t2.active && currentTank.collidesWith(t2, false) && currentTank.collidesWith(t2, true))
                        {
                            int seperationDx = 0, seperationDy = 0, overlapDx = 0, overlapDy = 0;
                            boolean bounceTank2 = false, seperation = false;
                            // Rewind the current tank to its position before the overlap, then
                            // work out the separation per axis. The opposite-direction checks run
                            // after the same-direction ones and overwrite an axis they both set.
                            currentTank.restorePosition();
                            // for collisions in which both move in same direction,
                            // bounce them back in the reverse direction before collision
                            if (currentTank.getVelocityX() > 0 && t2.getVelocityX() > 0)
                            {
                                seperationDx = -currentTank.getVelocityX();
                                bounceTank2 = true;
                            }
                            if (currentTank.getVelocityX() < 0 && t2.getVelocityX() < 0)
                            {
                                seperationDx = currentTank.getVelocityX();
                                bounceTank2 = true;
                            }
                            if (currentTank.getVelocityY() > 0 && t2.getVelocityY() > 0)
                            {
                                seperationDy = -currentTank.getVelocityY();
                                bounceTank2 = true;
                            }
                            if (currentTank.getVelocityY() < 0 && t2.getVelocityY() < 0)
                            {
                                seperationDy = currentTank.getVelocityY();
                                bounceTank2 = true;
                            }
                            //for collisions in which they are moving in opp direction,
                            //keep a copy of the others movement and reset before collision
                            if (currentTank.getVelocityX() < 0 && t2.getVelocityX() > 0)
                            {
                                seperationDx = t2.getVelocityX();
                                overlapDx = -t2.getVelocityX();
                                seperation = true;
                            }
                            if (currentTank.getVelocityX() > 0 && t2.getVelocityX() < 0)
                            {
                                seperationDx = t2.getVelocityX();
                                overlapDx = -t2.getVelocityX();
                                seperation = true;
                            }
                            if (currentTank.getVelocityY() < 0 && t2.getVelocityY() > 0)
                            {
                                seperationDy = t2.getVelocityY();
                                overlapDy = -t2.getVelocityY();
                                seperation = true;
                            }
                            if (currentTank.getVelocityY() > 0 && t2.getVelocityY() < 0)
                            {
                                seperationDy = t2.getVelocityY();
                                overlapDy = -t2.getVelocityY();
                                seperation = true;
                            }
                            tankBounceVector.set(seperationDx, seperationDy);
                            currentTank.bounce(tankBounceVector, tankMoveBounceFactor);
                            if (seperation)
                            {
                                t2.restorePosition();
                            }
                            tankBounceVector.set(overlapDx, overlapDy);
                            t2.bounce(tankBounceVector, tankMoveBounceFactor);
                            if (bounceTank2)
                            {
                                // When both tanks move the same way on an axis, the other tank is
                                // carried along by the current tank's velocity so they do not stay
                                // overlapped.
                                t2.setPositionRaw(t2.getPositionX() + currentTank.getVelocityX(), t2.getPositionY() + currentTank.getVelocityY());
                            }
                            //collision damage for both tanks
                            if (currentTank.health - t2.getSpeed() > 0)
                            {
                                currentTank.health -= t2.getSpeed();
                            }
                            else
                            {
                                currentTank.health = 0;
                            }
                            if (t2.health - currentTank.getSpeed() > 0)
                            {
                                t2.health -= currentTank.getSpeed();
                            }
                            else
                            {
                                t2.health = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * sets hitDx, hitDy for a tank hitting a blocking cell, and moves the
     * tank next to the cell when it hits a side
     *
     * @param playerCol
     * @param playerRow
     * @param col
     * @param row
     */
    private final void resolveCellBlock(int playerCol, int playerRow, int col, int row)
    {
        //tank left of the cell: move it next to the left side
        if (playerCol == col - 1 && playerRow == row)
        {
            hitDx = -1;
            hitDy = 0;
            currentTank.setX(cellX(col) - tankWidth);
        }
        //tank right of the cell: move it next to the right side
        if (playerCol == col + 1 && playerRow == row)
        {
            hitDx = 1;
            hitDy = 0;
            currentTank.setX(cellX(col) + cellWidth);
        }
        //tank above the cell: move it next to the top side
        if (playerCol == col && playerRow == row - 1)
        {
            hitDy = -1;
            hitDx = 0;
            currentTank.setY(cellY(row) - tankHeight);
        }
        //tank below the cell: move it next to the bottom side
        if (playerCol == col && playerRow == row + 1)
        {
            hitDy = 1;
            hitDx = 0;
            currentTank.setY(cellY(row) + cellHeight);
        }
        //handles collision with corners, depending on the neighbouring cells
        //tank up and left of the cell
        if (playerCol == col - 1 && playerRow == row - 1)
        {
            //both neighbours empty or both solid: bounce diagonally
            if (track.getCell(col - 1, row) == 0 && track.getCell(col, row - 1) == 0)
            {
                hitDx = -1;
                hitDy = -1;
            }
            if (track.getCell(col - 1, row) != 0 && track.getCell(col, row - 1) != 0)
            {
                hitDx = -1;
                hitDy = -1;
            }
            //left neighbour solid
            if (track.getCell(col - 1, row) != 0 && track.getCell(col, row - 1) == 0)
            {
                hitDx = 0;
                hitDy = -1;
            }
            //top neighbour solid
            if (track.getCell(col - 1, row) == 0 && track.getCell(col, row - 1) != 0)
            {
                hitDx = -1;
                hitDy = 0;
            }
        }
        //tank down and left of the cell
        if (playerCol == col - 1 && playerRow == row + 1)
        {
            if (track.getCell(col - 1, row) == 0 && track.getCell(col, row + 1) == 0)
            {
                hitDx = -1;
                hitDy = 1;
            }
            if (track.getCell(col - 1, row) != 0 && track.getCell(col, row + 1) != 0)
            {
                hitDx = -1;
                hitDy = 1;
            }
            if (track.getCell(col - 1, row) != 0 && track.getCell(col, row + 1) == 0)
            {
                hitDx = 0;
                hitDy = 1;
            }
            if (track.getCell(col - 1, row) == 0 && track.getCell(col, row + 1) != 0)
            {
                hitDx = -1;
                hitDy = 0;
            }
        }
        //tank up and right of the cell
        if (playerCol == col + 1 && playerRow == row - 1)
        {
            if (track.getCell(col + 1, row) == 0 && track.getCell(col, row - 1) == 0)
            {
                hitDx = 1;
                hitDy = -1;
            }
            if (track.getCell(col + 1, row) != 0 && track.getCell(col, row - 1) != 0)
            {
                hitDx = 1;
                hitDy = -1;
            }
            if (track.getCell(col + 1, row) != 0 && track.getCell(col, row - 1) == 0)
            {
                hitDx = 0;
                hitDy = -1;
            }
            if (track.getCell(col + 1, row) == 0 && track.getCell(col, row - 1) != 0)
            {
                hitDx = 1;
                hitDy = 0;
            }
        }
        //tank down and right of the cell
        if (playerCol == col + 1 && playerRow == row + 1)
        {
            if (track.getCell(col + 1, row) == 0 && track.getCell(col, row + 1) == 0)
            {
                hitDx = 1;
                hitDy = 1;
            }
            if (track.getCell(col + 1, row) != 0 && track.getCell(col, row + 1) != 0)
            {
                hitDx = 1;
                hitDy = 1;
            }
            if (track.getCell(col + 1, row) != 0 && track.getCell(col, row + 1) == 0)
            {
                hitDx = 0;
                hitDy = 1;
            }
            if (track.getCell(col + 1, row) == 0 && track.getCell(col, row + 1) != 0)
            {
                hitDx = 1;
                hitDy = 0;
            }
        }
    }

    /**
     * centers the background image to the player if possible and not off track
     */
    private final void centerView()
    {
        if (player.getX() - (tankWidth / 2) < RaceCanvas.viewX + RaceCanvas.scrollMarginX - tankWidth)
        {
            RaceCanvas.viewX = player.getX() - (tankWidth / 2) - RaceCanvas.scrollMarginX + tankWidth;
        }
        if (player.getX() - (tankWidth / 2) > RaceCanvas.viewX + this.viewWidth() - RaceCanvas.scrollMarginX - tankWidth)
        {
            RaceCanvas.viewX = player.getX() - (tankWidth / 2) - this.viewWidth() + RaceCanvas.scrollMarginX + tankWidth;
        }
        if (RaceCanvas.viewX < 0)
        {
            RaceCanvas.viewX = 0;
        }
        if (RaceCanvas.viewX + this.viewWidth() > trackPixelWidth)
        {
            RaceCanvas.viewX = trackPixelWidth - this.viewWidth();
        }
        if (player.getY() - (tankHeight / 2) < RaceCanvas.viewY + RaceCanvas.scrollMarginY - tankHeight)
        {
            RaceCanvas.viewY = player.getY() - (tankHeight / 2) - RaceCanvas.scrollMarginY + tankHeight;
        }
        if (player.getY() - (tankHeight / 2) > RaceCanvas.viewY + this.viewHeight() - RaceCanvas.scrollMarginY - tankHeight)
        {
            RaceCanvas.viewY = player.getY() - (tankHeight / 2) - this.viewHeight() + RaceCanvas.scrollMarginY + tankHeight;
        }
        if (RaceCanvas.viewY < 0)
        {
            RaceCanvas.viewY = 0;
        }
        if (RaceCanvas.viewY + this.viewHeight() > trackPixelHeight)
        {
            RaceCanvas.viewY = trackPixelHeight - this.viewHeight();
        }
    }

    /**
     * scrolls map ahead of the player depending on the direction it faces
     */
    private final void advanceView()
    {
        int leftX = 0;
        final int f = player.frameIndex;
        //scroll one step faster than the player's speed
        RaceCanvas.scrollStep = player.getSpeed() + 1;
        //scrolling Y based on scrollMarginY
        switch (f)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 13:
            case 14:
            case 15:
                if (player.getY() < RaceCanvas.viewY + this.viewHeight() - RaceCanvas.scrollMarginY)
                {
                    RaceCanvas.viewY -= RaceCanvas.scrollStep;
                }
                if (player.getY() > RaceCanvas.viewY + this.viewHeight() - RaceCanvas.scrollMarginY)
                {
                    RaceCanvas.viewY += RaceCanvas.scrollStep;
                }
                break;
            // For frames 5 to 11, the view moves until the tank's bottom edge sits scrollMarginY
            // below the view's top, leaving more track visible below.
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (player.getY() + (tankHeight) < RaceCanvas.viewY + RaceCanvas.scrollMarginY)
                {
                    RaceCanvas.viewY -= RaceCanvas.scrollStep;
                }
                if (player.getY() + (tankHeight) > RaceCanvas.viewY + RaceCanvas.scrollMarginY)
                {
                    RaceCanvas.viewY += RaceCanvas.scrollStep;
                }
                break;
        }
        //scrolling X based on scrollMarginX
        switch (f)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (player.getX() + (tankWidth) < RaceCanvas.viewX + RaceCanvas.scrollMarginX)
                {
                    RaceCanvas.viewX -= RaceCanvas.scrollStep;
                }
                if (player.getX() + (tankWidth) > RaceCanvas.viewX + RaceCanvas.scrollMarginX)
                {
                    RaceCanvas.viewX += RaceCanvas.scrollStep;
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (player.getX() < RaceCanvas.viewX + this.viewWidth() - RaceCanvas.scrollMarginX)
                {
                    RaceCanvas.viewX -= RaceCanvas.scrollStep;
                }
                if (player.getX() > RaceCanvas.viewX + this.viewWidth() - RaceCanvas.scrollMarginX)
                {
                    RaceCanvas.viewX += RaceCanvas.scrollStep;
                }
                break;
        }
        //makes sure the level is not scrolled past its edge
        if (RaceCanvas.viewX < 0)
        {
            RaceCanvas.viewX = 0;
        }
        if (RaceCanvas.viewX + this.viewWidth() > trackPixelWidth)
        {
            RaceCanvas.viewX = trackPixelWidth - this.viewWidth();
        }
        if (RaceCanvas.viewY < 0)
        {
            RaceCanvas.viewY = 0;
        }
        if (RaceCanvas.viewY + this.viewHeight() > trackPixelHeight)
        {
            RaceCanvas.viewY = trackPixelHeight - this.viewHeight();
        }
    }

    //cell and related variable settings

    /**
     * gets the pixel value on X of a col
     * @param c
     * @return
     */
    public final int cellX(final int c)
    {
        return cellWidth * c;
    }

    /**
     * gets the pixel value on Y of a row
     * @param r
     * @return
     */
    public final int cellY(final int r)
    {
        return cellHeight * r;
    }

    /**
     * gets the column number
     * @param x
     * @return
     */
    public final int toCol(final int x)
    {
        // Integer division gives the column. This stays correct only for x from 0 up, which the
        // clamping in collideTanks keeps true for tank centres.
        return x / cellWidth;
    }

    /**
     * gets the row number
     * @param y
     * @return
     */
    public final int toRow(final int y)
    {
        return y / cellHeight;
    }

    /**
     * centers the x coordinate of the view area on the canvas
     * @return
     */
    public final int centerOffsetX()
    {
        // The 128-pixel view is centred on the canvas. For example, a 176-pixel-wide canvas gives
        // (176 − 128) / 2 = 24. The result goes negative on a canvas narrower than 128.
        return (getWidth() - RaceCanvas.VIEW_WIDTH) / 2;
    }

    /**
     * centers the y coordinate of the view area on the canvas
     * @return
     */
    public final int centerOffsetY()
    {
        return (getHeight() - RaceCanvas.VIEW_HEIGHT) / 2;
    }
    /**
     * View widths and heights
     */
    /* height of view port */
    private static final int VIEW_HEIGHT = 128;
    /* width of view port */
    private static final int VIEW_WIDTH = 128;

    public final int viewWidth()
    {
        return VIEW_WIDTH;
    }

    public final int viewHeight()
    {
        return VIEW_HEIGHT;
    }

    /**
     * paints layer and a master black background
     * @param g
     */
    private final void drawFrame(final Graphics g)
    {
        //get the standard dimensions of canvas
        final int w = this.getWidth();
        final int h = this.getHeight();
        // Fill the whole canvas black first, because the view covers only 128 × 128 of it and the
        // rest would keep old pixels.
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        layerManager.setViewWindow(RaceCanvas.viewX, RaceCanvas.viewY, this.viewWidth(), this.viewHeight());
        layerManager.paint(g, RaceCanvas.screenOffsetX, RaceCanvas.screenOffsetY);
        if (!raceCompleted)
        {
            g.setColor(0x007FFF00);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("Menu ", RaceCanvas.screenOffsetX
                + this.viewWidth(), RaceCanvas.screenOffsetY
                + this.viewHeight() - 1, Graphics.RIGHT
                | Graphics.BOTTOM);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            //print current lap count
            midlet.drawOutlinedText("Lap " + player.lapCount + "/" + lapsTotal, g, RaceCanvas.screenOffsetX + this.viewWidth() - 2, RaceCanvas.screenOffsetY
                + g.getFont().getHeight() / 2 + 1, 1, true, Graphics.RIGHT
                | Graphics.TOP);
            //print current checkpoint
            midlet.drawOutlinedText("CP " + player.lapProgress, g, RaceCanvas.screenOffsetX
                + 2, RaceCanvas.screenOffsetY
                + g.getFont().getHeight() / 2 + 1, 1, true, Graphics.LEFT
                | Graphics.TOP);
            //provide a simple speed meter
            speedBars = player.getSpeedFixed() / 0x00008000;
            //create string of current bars
            String speedMeter = "";
            for (int i = 1; i < speedBars; i++)
            {
                speedMeter += "|";
            }
            midlet.drawOutlinedText(speedMeter, g, RaceCanvas.screenOffsetX
                + 2, RaceCanvas.screenOffsetY
                + this.viewHeight()
                - g.getFont().getHeight()
                / 2 - 2, 1, true, Graphics.LEFT
                | Graphics.TOP);
            // show current health
            midlet.drawOutlinedText(
                (Integer.toString(player.health) + "%"), g,
                RaceCanvas.screenOffsetX+
                this.viewWidth()/2, RaceCanvas.screenOffsetY
                + this.viewHeight()
                - g.getFont().getHeight()
                / 2 - 2, 1, true, Graphics.HCENTER
                | Graphics.TOP);
        }
        // draw viewport outline if on large screen device
        g.setColor(0x00FFFFFF);
        if (w > this.viewWidth() && h > this.viewHeight())
        {
            g.drawRect(RaceCanvas.screenOffsetX, RaceCanvas.screenOffsetY, this.viewWidth(), this.viewHeight());
        }
        else
        {
            //small devices so draw white around entire canvas
            g.drawRect(0, 0, w - 1, h - 1);
        }
        //display a race over splash
        if (raceCompleted)
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            int cx = w / 2;
            int cy = h / 2;
            midlet.drawOutlinedText("Race Completed", g, cx, cy, 1, true, Graphics.HCENTER
                | Graphics.TOP);
            g.setColor(0x007FFF00);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
        //display a wrongWay splash until its timer expires
        if (wrongWay)
        {
            if (wrongWayTimer.isExpired())
            {
                wrongWay = false;
                wrongWayTimer = new DelayTimer(0);
            }
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            int cx = w / 2;
            int cy = h / 2;
            midlet.drawOutlinedText("Wrong Way!", g, cx, cy, 1, true, Graphics.HCENTER
                | Graphics.TOP);
        }
        //display countdown timer
        if (!racing)
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            int cx = w / 2;
            int cy = h / 2;
            // Dividing the remaining time by 1000 and adding 1 counts 3, 2, 1. For example, 2500
            // ms remaining shows 3 and 400 ms shows 1, so 0 is never shown.
            final String timerText = Long.toString(countdownTimer.remaining() / 1000 + 1);
            midlet.drawOutlinedText(timerText, g, cx, cy, 1, true, Graphics.HCENTER
                | Graphics.TOP);
        }
        //start each level with a splash screen level title for 3 seconds
        if (levelScreen)
        {
            g.setColor(0x00000000);
            g.fillRect(0, 0, w, h);
            int cx = w / 2;
            int cy = h / 2;
            //show level number and sound setting
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            midlet.drawOutlinedText("Level " + level, g, cx, cy, 0xFFFFFFFF, true, Graphics.HCENTER
                | Graphics.TOP);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (soundOn)
            {
                midlet.drawOutlinedText("Sound On", g, cx, cy, 2, false, Graphics.HCENTER
                    | Graphics.TOP);
            }
            else
            {
                midlet.drawOutlinedText("Sound Off", g, cx, cy, 2, false, Graphics.HCENTER
                    | Graphics.TOP);
            }
            g.setColor(0x00FFFFFF);
            if (w > this.viewWidth() && h > this.viewHeight())
            {
                g.drawRect(RaceCanvas.screenOffsetX, RaceCanvas.screenOffsetY, this.viewWidth(), this.viewHeight());
            }
            else
            {
                //small devices so draw white around entire canvas
                g.drawRect(0, 0, w - 1, h - 1);
            }
            //hide the level screen when its timer has expired
            if (startupTimer.isExpired())
            {
                levelScreen = false;
            }
        }
        g.setColor(0x00000000);
        // GameCanvas draws into an off-screen buffer, and nothing in this frame reaches the
        // display until this call.
        flushGraphics();
    }
}

/*
 * Runs the game's main menu scene on top of SpringBody, reading and changing its inherited screen,
 * cursor, items and slide offsets. Screen 1 shows a logo, screens 2 and 3 are button lists, 5 and
 * 7 are two-page help and achievement views, and 6 picks a world and a road. handleInput turns key
 * events into cursor moves, page flips and calls to onSelect, which acts on the 1-based cursor
 * number for the current screen and calls the inherited schedule. The "Stage" value in the
 * "Cavemen" store decides whether a continue entry appears and bounds the picker. Choosing a road
 * writes that value back.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.ImageLoader;
import unnamed.Event;
import unnamed.MidiSound;
import unnamed.SaveStore;
import unnamed.SpringBody;

/**
 * Bosh menyu sahnasi: kursorli navigatsiya, ichki oynalar (yordam / o'yin
 * tanlash / musiqa va ovoz sozlamalari) va kalitlar bo'yicha o'tish.
 */
public final class MainMenu extends SpringBody {

    /** Raqamlarni belgi sifatida chizish uchun bufer. */
    private char[] digitBuffer = new char[6];

    /** Birinchi ekranda ko'rsatiladigan logotip rasmi. */
    private Image logoImage;

    /** Tanlangan jahon raqami. */
    private int worldIndex = 1;

    /** Tanlangan yo'l raqami. */
    private int roadIndex = 1;

    /** Jahon raqamini chizish uslubi. */
    private int worldFont = 3;

    /** Yo'l raqamini chizish uslubi. */
    private int roadFont = 1;

    /** Yo'l tanlovi tasdiqlanganmi. */
    private boolean roadConfirmed = false;

    /** Jahon tanlovi tasdiqlanganmi. */
    private boolean worldConfirmed = false;

    /** Yo'l raqamini o'zgartirish mumkinmi. */
    private boolean roadMovable = false;

    /** Jahon raqamini o'zgartirish mumkinmi. */
    private boolean worldMovable = true;

    /**
     * Stage value read from the store when continue or the picker is chosen from the seven-entry
     * list. When a road is confirmed it is compared with the new level so the stored stage never
     * goes down.
     */
    private int savedStage = 0;

    /** Saqlangan bosqichgacha ochilgan jahonlar soni. */
    private int worldCount = 0;

    /** Oxirgi ochilgan jahondagi yo'llar soni. */
    private int roadCount = 0;

    /** Yordam ekranining joriy sahifasi. */
    private int helpPage = 1;

    /** Sovrinlar ekranining joriy sahifasi. */
    private int achievementPage = 1;

    /**
     * The same object as the game's progress field, so flags set elsewhere show on the achievement
     * pages without copying.
     */
    private FlagSet achievements;

    /**
     * The canvas must be a CavemenGame. The cast in the constructor, and the later casts in
     * onSelect, would otherwise throw ClassCastException.
     */
    public MainMenu(GameCanvas manager) {
        super(manager);

        achievements = ((CavemenGame) manager).progress;

        logoImage = manager.loadImage("menu/jarbull.png");
    }

    /**
     * Row n-1 is the list for screen n. Rows 0 and 3 are empty, and row 1 is the main list. Row 2
     * holds the sound options, whose first two labels refreshSoundLabels later replaces. An empty
     * stored stage or stage "1" counts as no progress, giving the six-entry list without
     * DAVOMIDAN.
     */
    public final String[][] menuItems() {
        SaveStore store = new SaveStore("Cavemen");

        String max = store.read("Stage");
        store.commit();
        if (!max.equals("") && !max.equals("1")) {
            return new String[][]{new String[0], new String[]{"DAVOMIDAN", "O'YIN", "SOZLAMALAR", "YORDAM", "BOSHQA O'YINLAR", "SOVRINLAR", "CHIQISH"
                }, new String[]{"OVOZ YO'Q", "QALTIRASH YO'Q", "ORQA"
                }, new String[0],};
        } else {
            return new String[][]{new String[0], new String[]{"O'YIN", "SOZLAMALAR", "YORDAM", "BOSHQA O'YINLAR", "SOVRINLAR", "CHIQISH"
                }, new String[]{"OVOZ YO'Q", "QALTIRASH YO'Q", "ORQA"
                }, new String[0],};
        }
    }

    /**
     * choice is the 1-based cursor position, so its meaning depends on which main-list layout is
     * showing. Settings, for example, is 3 with the continue entry and 2 without it.
     */
    public final void onSelect(GameCanvas manager, int choice) {
        screenSwitch:
        switch (screen) {
            // Screen 1 has no entries, so any fire press lands here. handleInput also sets screen
            // to 1 and calls with choice 2 to return from help or achievements through this same
            // line.
            case 1:
                schedule(2, 1);
                break;
            case 2:
                // Seven entries means the DAVOMIDAN layout is showing, so every choice number here
                // is one higher than in the else branch.
                if (items[1].length == 7) {
                    switch (choice) {
                        case 1:
                            // Continue resumes at the stored stage itself. This path is only
                            // offered when that value was neither empty nor "1" as menuItems saw
                            // it.
                            SaveStore store = new SaveStore("Cavemen");

                            savedStage = Integer.parseInt(store.read("Stage"));
                            ((CavemenGame) manager).level = savedStage;
                            store.commit();
                            schedule(0, 2);//o'yin
                            break screenSwitch;
                        // Opens the world and road picker. It first derives the picker's upper
                        // bounds from the stored stage.
                        case 2:
                            SaveStore stageStore = new SaveStore("Cavemen");

                            savedStage = Integer.parseInt(stageStore.read("Stage"));

                            // Each world holds twelve roads. Stage 25 gives world 3, road 1. Stage
                            // 24 is an exact multiple, so it gives world 2, road 12 rather than
                            // world 3, road 0. These counts are the upper limits for the right
                            // arrow on screen 6, roadCount only in the last world.
                            if (savedStage % 12 != 0) {
                                worldCount = (savedStage / 12) + 1;
                                roadCount = savedStage % 12;
                            } else {
                                worldCount = savedStage / 12;
                                roadCount = 12;
                            }

                            stageStore.commit();
                            schedule(6, 1);
                            break screenSwitch;
                        case 3:
                            schedule(3, 1);//sozlamalar
                            break screenSwitch;
                        case 4:
                            schedule(5, 1);//yordam
                            break screenSwitch;
                        case 5:
                            // Opens an external page through the midlet. The screen is left
                            // unchanged.
                            ImageLoader.openUrl(manager.midlet, "http://games.example/?partner=25");
                            break screenSwitch;
                        case 6:
                            schedule(7, 1);
                            break screenSwitch;
                        // This plain break leaves only the inner switch. The break after the
                        // switch then exits the outer one.
                        case 7:
                            schedule(-1, 2);//chiqish
                            break;
                        default:
                            break screenSwitch;

                    }
                    // Only case 7 reaches this line. Without it, exit would fall through into case
                    // 3 and toggle music.
                    break;

                } else {
                    // Every case here must leave through break screenSwitch. There is no break
                    // after this switch, so any path that ended normally would fall into case 3
                    // and toggle a sound setting.
                    switch (choice) {
                        // A new game always starts at level 1, and the stored stage is not read on
                        // this path.
                        case 1:
                            ((CavemenGame) manager).level = 1;
                            schedule(0, 2);//o'yin
                            break screenSwitch;
                        case 2:
                            schedule(3, 1);//sozlamalar
                            break screenSwitch;
                        case 3:
                            schedule(5, 1);//yordam
                            break screenSwitch;
                        case 4:
                            ImageLoader.openUrl(manager.midlet, "http://games.example/?partner=25");
                            break screenSwitch;
                        case 5:
                            schedule(7, 1);
                            break screenSwitch;
                        case 6:
                            schedule(-1, 2);
                            break screenSwitch;
                        default:
                            break screenSwitch;
                    }
                }
            // Choices 1 and 2 toggle music and sound-effect flags on the canvas. Switching music
            // off stops the "music" MIDI track, and switching it on starts it again.
            case 3:
                switch (choice) {
                    case 1:
                        manager.musicEnabled = !manager.musicEnabled;
                        if (manager.musicEnabled) {
                            manager.touchSound("music");
                            manager.playSound("music");
                        } else {
                            MidiSound.stop("music");
                        }

                        break;
                    case 2:
                        manager.sfxEnabled = !manager.sfxEnabled;
                        break;
                    case 3:
                        schedule(2, 1);//orqa
                        break;
                    case 4:
                        schedule(2, 1);
                    default:
                        break;
                }
                // Runs after every choice so the first two labels of row 2 always match the two
                // flags just toggled.
                refreshSoundLabels(manager);
                break;
            // Sets the screen directly instead of scheduling, so the next fire press on screen 1
            // goes through case 1 above.
            case 4:
            case 5:
                screen = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Overwrites the first two entries of row 2 in place. That row must have at least two entries,
     * and menuItems' defaults there are only shown until this first runs.
     */
    private void refreshSoundLabels(GameCanvas manager) {
        if (manager.musicEnabled) {
            items[2][0] = "MUSIQA BOR";
        } else {
            items[2][0] = "MUSIQA YO'Q";
        }

        if (manager.sfxEnabled) {
            items[2][1] = "QALTIRASH BOR";
        } else {
            items[2][1] = "QALTIRASH YO'Q";
        }

    }

    public final void step(GameCanvas manager, int dt) {
        super.step(manager, dt);

    }

    /**
     * Row 2's labels are refreshed on entry, so the settings list reflects the current flags
     * instead of menuItems' static defaults. As in onSelect, touchSound is called before
     * playSound.
     */
    public final void onEnter(GameCanvas manager) {
        refreshSoundLabels(manager);
        if (manager.musicEnabled) {
            manager.touchSound("music");
            manager.playSound("music");
        }
    }

    /**
     * Whatever was chosen, leaving this scene sets the canvas's next scene to 3.
     */
    public final void onExit(GameCanvas manager) {
        manager.nextScene = 3;

    }

    /**
     * Anchor 3 is HCENTER|VCENTER in MIDP Graphics, and anchor 0 is treated as TOP|LEFT. The black
     * fill on each screen clears the previous frame before the images are drawn.
     */
    public final void paint(GameCanvas manager, Graphics g) {
        switch (screen) {
            case 1: {
                g.setColor(0x000000);
                g.fillRect(0, 0, manager.screenWidth, manager.screenHeight);
                g.drawImage(logoImage, manager.screenWidth / 2, manager.screenHeight / 2, 3);
                break;
            }
            // Labels and numbers sit at fixed fractions of the height. For height 320, JAHON is at
            // y 96, the world number at 128, YO'L at 160 and the road number at 192. Style 3 marks
            // the number that left and right currently change.
            case 6: {
                g.setColor(0x000000);
                g.fillRect(0, 0, manager.screenWidth, manager.screenHeight);
                
                Image background = manager.loadImage("menu/menusiyah.png");
                g.drawImage(background, manager.screenWidth / 2 + slideX, (manager.screenHeight / 2 - slideY), 3);
                
                
                manager.drawText(g, manager.screenWidth / 2, manager.screenHeight / 2 - (manager.screenHeight / 5), "JAHON", null, 1, 1);
                manager.drawText(g, manager.screenWidth / 2, manager.screenHeight / 2 - manager.screenHeight / 10, null, formatDigits(worldIndex), worldFont, 1);
                manager.drawText(g, manager.screenWidth / 2, manager.screenHeight / 2, "YO'L", null, 1, 1);
                manager.drawText(g, manager.screenWidth / 2, manager.screenHeight / 2 + manager.screenHeight / 10, null, formatDigits(roadIndex), roadFont, 1);
                
                
                break;
            }
            // Each help page draws the same header, then icons at x 15 with captions at a sixth of
            // the width. The icons are stacked at two, three and four sixths of the height, for
            // example y 106, 160 and 212 at height 320.
            case 5: {
                if (helpPage == 1) {

                    g.setColor(0x000000);
                    g.fillRect(0, 0, manager.screenWidth, manager.screenHeight);

                    g.drawImage(manager.loadImage("menu/menusiyah.png"), 0, 0, 0);

                    g.drawImage(manager.loadImage("menu/title.png"), manager.screenWidth / 2, 30, 3);
                    manager.drawText(g, manager.screenWidth / 2, 20, "YORDAM", null, 2, 1);
                    g.drawImage(manager.loadImage("sprites/normaltek.png"), 15, 2 * manager.screenHeight / 6, 3);
                    manager.drawText(g, manager.screenWidth / 6, 2 * manager.screenHeight / 6, "Qobiliyati o'tkir emas!", null, 2, 4);
                    g.drawImage(manager.loadImage("sprites/stonetek.png"), 15, 3 * (manager.screenHeight / 6), 3);
                    manager.drawText(g, manager.screenWidth / 6, 3 * (manager.screenHeight / 6), "Tomchili qoya", null, 2, 4);
                    g.drawImage(manager.loadImage("sprites/farttek.png"), 15, 4 * manager.screenHeight / 6, 3);
                    manager.drawText(g, manager.screenWidth / 6, 4 * (manager.screenHeight / 6), "Qisqa kelajak", null, 2, 4);
                    
                    // Footer shows the current page number against the total of two, near the
                    // bottom at nine tenths of the height.
                    manager.drawText(g, (manager.screenWidth / 2 - 5), (manager.screenHeight - (manager.screenHeight / 10)), "" + helpPage + " davomi 2", null, 2, 3);
                }
                if (helpPage == 2) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, manager.screenWidth, manager.screenHeight);
                    
                    g.drawImage(manager.loadImage("menu/menusiyah.png"), 0, 0, 0);

                    g.drawImage(manager.loadImage("menu/title.png"), manager.screenWidth / 2, 30, 3);
                    manager.drawText(g, manager.screenWidth / 2, 20, "YORDAM", null, 2, 1);
                    
                    g.drawImage(manager.loadImage("sprites/bombtek.png"), 15, 2 * manager.screenHeight / 6, 3);
                    manager.drawText(g, manager.screenWidth / 6, 2 * manager.screenHeight / 6, "Kuchli portlash!", null, 2, 4);
                    
                    g.drawImage(manager.loadImage("sprites/jump.png"), 15, 3 * (manager.screenHeight / 6), 3);
                    manager.drawText(g, manager.screenWidth / 6, 3 * (manager.screenHeight / 6), "Qo'shimcha uchish", null, 2, 4);
                    
                    manager.drawText(g, (manager.screenWidth / 2 - 5), (manager.screenHeight - (manager.screenHeight / 10)), "" + helpPage + " davomi 2", null, 2, 3);
                    
                }
                break;
            }
            // Achievement pages reuse the help layout. Icons are cut from symbolImage at an eighth
            // of the width, and captions sit at a sixth.
            case 7: {
                if (achievementPage == 1) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, manager.screenWidth, manager.screenHeight);
                    g.drawImage(manager.loadImage("menu/menusiyah.png"), 0, 0, 0);
                    g.drawImage(manager.loadImage("menu/title.png"), manager.screenWidth / 2, 30, 3);
                    manager.drawText(g, manager.screenWidth / 2, 20, "SOVRINLAR", null, 2, 1);

                    // belgi rasmidan sovrin holatiga mos bo'lak chiziladi
                    if (!achievements.allCleared) {
                        // symbolImage is cut into a grid of three columns and two rows. Locked
                        // entries always use the top-left cell. Unlocked entries use column 1 or 2
                        // of the top row, or column 1 of the bottom row for the gold entries. With
                        // a 90x60 image each cell is 30x30, and an unlocked gold10Collected reads
                        // from (30, 30).
                        g.drawRegion(achievements.symbolImage, 0,  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  2 * manager.screenHeight / 6,3);
                    } else {
                        g.drawRegion(achievements.symbolImage, achievements.symbolImage.getWidth() / 3,  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  2 * manager.screenHeight / 6,3);
                    }
                    manager.drawText(g, manager.screenWidth / 6, 2 * manager.screenHeight / 6, "Birinchi sovrinni yig'ish", null, 2, 4);
                    
                    if (!achievements.world1Cleared) {
                        g.drawRegion(achievements.symbolImage, 0,  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  3 * manager.screenHeight / 6,3);
                    } else {
                        g.drawRegion(achievements.symbolImage, 2 * (achievements.symbolImage.getWidth() / 3),  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  3 * manager.screenHeight / 6,3);
                    }
                    manager.drawText(g, manager.screenWidth / 6, 3 * manager.screenHeight / 6, "Jahon marrasi 1", null, 2, 4);
                    
                    if (!achievements.world2Cleared) {
                        g.drawRegion(achievements.symbolImage, 0,  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  4 * manager.screenHeight / 6,3);
                    } else {
                        g.drawRegion(achievements.symbolImage, 2 * (achievements.symbolImage.getWidth() / 3),  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  4 * manager.screenHeight / 6,3);
                    }
                    manager.drawText(g, manager.screenWidth / 6, 4 * manager.screenHeight / 6, "Jahon marrasi 2", null, 2, 4);
                    
                    manager.drawText(g, (manager.screenWidth / 2 - 5), (manager.screenHeight - (manager.screenHeight / 10)), "" + achievementPage + " davomi 2", null, 2, 3);
                }
                // Page 2 holds world 3 and the two gold entries. Only the gold entries take their
                // unlocked icon from the bottom row of symbolImage.
                if (achievementPage == 2) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, manager.screenWidth, manager.screenHeight);
                    g.drawImage(manager.loadImage("menu/menusiyah.png"), 0, 0, 0);
                    g.drawImage(manager.loadImage("menu/title.png"), manager.screenWidth / 2, 30, 3);
                    manager.drawText(g, manager.screenWidth / 2, 20, "SOVRINLAR", null, 2, 1);
                    
                    if (!achievements.world3Cleared) {
                        g.drawRegion(achievements.symbolImage, 0,  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  2 * manager.screenHeight / 6,3);
                    } else {
                        g.drawRegion(achievements.symbolImage, 2 * (achievements.symbolImage.getWidth() / 3),  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  2 * manager.screenHeight / 6,3);
                    }
                    manager.drawText(g, manager.screenWidth / 6, 2 * manager.screenHeight / 6, "Jahon marrasi 3", null, 2, 4);
                    
                    if (!achievements.gold10Collected) {
                        g.drawRegion(achievements.symbolImage, 0,  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  3 * manager.screenHeight / 6,3);
                    } else {
                        g.drawRegion(achievements.symbolImage, achievements.symbolImage.getWidth() / 3,  (achievements.symbolImage.getHeight() / 2), achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  3 * manager.screenHeight / 6,3);
                    }
                    manager.drawText(g, manager.screenWidth / 6, 3 * manager.screenHeight / 6, "10 ta oltin yig'ish", null, 2, 4);
                    
                    if (!achievements.gold25Collected) {
                        g.drawRegion(achievements.symbolImage, 0,  0, achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  4 * manager.screenHeight / 6,3);
                    } else {
                        g.drawRegion(achievements.symbolImage, achievements.symbolImage.getWidth() / 3,  (achievements.symbolImage.getHeight() / 2), achievements.symbolImage.getWidth() / 3, achievements.symbolImage.getHeight() / 2,0,manager.screenWidth / 8,  4 * manager.screenHeight / 6,3);
                    }
                    manager.drawText(g, manager.screenWidth / 6, 4 * manager.screenHeight / 6, "25 ta oltin yig'ish", null, 2, 4);
                    
                    manager.drawText(g, (manager.screenWidth / 2 - 5), (manager.screenHeight - (manager.screenHeight / 10)), "" + achievementPage + " davomi 2", null, 2, 3);
                }

                break;
            }

            // Screens 2 and 3 share this drawing and differ only in which row of items they show.
            // Screen n uses row n-1, so row 1 is the main list and row 2 is the sound list.
            case 2:
            case 3: {

                g.setColor(0x000000);
                g.fillRect(0, 0, manager.screenWidth, manager.screenHeight);
                Image background = manager.loadImage("menu/menu.png");
                g.drawImage(background, manager.screenWidth / 2 + slideX, (manager.screenHeight / 2 - slideY), 3);
                Image button;
                // One button image is drawn per entry. The loop count comes from the same row
                // whose labels drawItems draws below.
                for (int i = 0; i < items[screen - 1].length; ++i) {
                    button = manager.loadImage("menu/buton.png");
                    // Buttons are stacked so the last one sits 20 px above the bottom. With height
                    // 320 and seven items, y runs from 160 to 310 in steps of 25. The background
                    // moves by +slideX/-slideY, while the buttons and labels move the opposite
                    // way.
                    g.drawImage(button, -slideX + manager.screenWidth / 2, slideY + manager.screenHeight - 20 + i * 25 - items[screen - 1].length * 20, 3);

                }


                // Labels start 10 px above the first button's centre: y 150 against 160 for height
                // 320 and seven entries. The figure 25 passed here is the same as the button
                // spacing.
                drawItems(manager, g, -slideX + manager.screenWidth / 2, slideY + manager.screenHeight - 30 - items[screen - 1].length * 20, 1, 25, 2, 4, 0);
            }
            break;
            default:
                break;

        }

    }

    /** Sonni oltita belgili buferga yozadi; ortiqcha oldingi o'rinlar '\0' bo'ladi. */
    private char[] formatDigits(int number) {
        // Expects 0 to 999999. Each digit is taken by a modulo and a division, so 15 gives tens 1
        // and units 5, and 48 is the character code of '0'.
        int hundredThousands = number / 100000;
        int tenThousands = (number % 100000) / 10000;
        int thousands = (number % 10000) / 1000;
        int hundreds = (number % 1000) / 100;
        int tens = (number % 100) / 10;
        int units = number % 10;

        // The units digit is always written, so 0 gives a single '0' in the last slot.
        digitBuffer[5] = (char) (units + 48);

        // Each slot above the number's length is set to '\0' rather than left alone. The shared
        // buffer would otherwise keep digits from an earlier, longer number: 15 after 123 would
        // show 115.
        if (number >= 10) {
            digitBuffer[4] = (char) (tens + 48);
        } else {
            digitBuffer[4] = '\0';
        }
        if (number >= 100) {
            digitBuffer[3] = (char) (hundreds + 48);
        } else {
            digitBuffer[3] = '\0';
        }

        if (number >= 1000) {
            digitBuffer[2] = (char) (thousands + 48);
        } else {
            digitBuffer[2] = '\0';
        }
        if (number >= 10000) {
            digitBuffer[1] = (char) (tenThousands + 48);
        } else {
            digitBuffer[1] = '\0';
        }
        if (number >= 100000) {
            digitBuffer[0] = (char) (hundredThousands + 48);
        } else {
            digitBuffer[0] = '\0';
        }

        return digitBuffer;
    }

    /**
     * The screen blocks run in order inside one call. A block that sets screen to 1 therefore
     * keeps the later blocks for 5 and 7 from also running on that event.
     */
    public final void handleInput(GameCanvas manager, Event event) {

        
        // Covers screens 1 to 4. The cursor stays within 1 and the row's length, and the row for
        // screen 1 is empty, so it cannot move there. Up and down repeat on every event, while
        // fire acts only when freshly pressed.
        if (screen < 5) {
            if ((event.down) && (cursor < items[screen - 1].length)) {
                cursor++;
            }
            if ((event.up) && (cursor > 1)) {
                cursor--;
            }

            if (event.fire) {
                if (event.justPressed) {
                    onSelect(manager, cursor);
                }
            }
        }


        // Pretends to be on screen 1 and selects, so onSelect's case 1 leads back to the main
        // list. achievementPage is kept, so the next visit reopens the last page viewed.
        if (screen == 7) {
            if (event.fire) {

                if (event.justPressed) {

                    screen = 1;
                    onSelect(manager, 2);
                }

            }
        }

        if (screen == 7) {
            if (event.left) {
                // Left and right keep the page within 1 and 2.
                if (achievementPage >= 2) {
                    achievementPage--;
                } else {
                    achievementPage = 1;
                }
            }
            if (event.right) {
                if (achievementPage <= 1) {
                    achievementPage++;
                } else {
                    achievementPage = 2;
                }
            }
        }


        // Same return route as the achievements screen. Here the help page is also reset, so help
        // always reopens on page 1.
        if (screen == 5) {
            if (event.fire) {

                if (event.justPressed) {

                    screen = 1;
                    helpPage = 1;
                    onSelect(manager, 2);
                }

            }
        }

        if (screen == 5) {
            if (event.left) {
                if (helpPage >= 2) {
                    helpPage--;
                } else {
                    helpPage = 1;
                }
            }
            if (event.right) {
                if (helpPage <= 1) {
                    helpPage++;
                } else {
                    helpPage = 2;
                }
            }
        }

        // The picker has two stages. The first fire fixes the world and hands left, right and the
        // highlight style to the road. The second fire fixes the road and starts the level.
        if (screen == 6) {
            if (event.fire) {
                // birinchi bosish jahonni, ikkinchisi yo'lni tasdiqlaydi
                if (!worldConfirmed) {
                    worldConfirmed = true;
                    worldFont = 1;
                    roadFont = 3;
                    worldMovable = false;
                    roadMovable = true;


                } else if (screen == 6 && event.fire && !roadConfirmed) {
                    // Style 1 turns off the highlight once the road is fixed.
                    roadConfirmed = true;
                    roadFont = 1;
                    roadMovable = false;
                    // This reverses the split made in onSelect: world 2, road 3 gives level 15.
                    // "Stage" is written back before the scene switch and keeps the furthest
                    // stage, so replaying an earlier road locks nothing.
                    manager.level = (worldIndex - 1) * 12 + roadIndex;
                    
                    // The store is opened, written and committed before schedule, so the saved
                    // stage is in place when the level starts.
                    SaveStore store = new SaveStore("Cavemen");
                    store.write("Stage", String.valueOf(Math.max(manager.level, savedStage)));
                    store.commit();

                    
                    schedule(0, 2);
                }
            }


            // Left and right act only on a fresh press, and only on whichever number is still
            // movable. Each number stops at 1.
            if (screen == 6) {
                if (event.left) {
                    if (event.justPressed) {

                        if (worldIndex > 1 && worldMovable == true) {
                            worldIndex--;

                        }
                        if (roadIndex > 1 && roadMovable == true) {
                            roadIndex--;

                        }
                    }
                }
            }


            // For example, with a stored stage of 25, worldCount is 3 and roadCount is 1. Worlds 1
            // and 2 then allow roads up to 12, and world 3 only road 1.
            if (screen == 6) {
                if (event.right) {
                    if (event.justPressed) {

                        // Right stops at worldCount and, in the last world, at roadCount, which
                        // are derived from the saved Stage when case 2 of the main list is chosen.
                        // Earlier worlds offer all twelve roads.
                        if (worldIndex < worldCount && worldMovable == true) {
                            worldIndex++;

                        }
                        // A road picked in an earlier world can exceed roadCount, but the world is
                        // locked by then, so that cannot combine with the last world.
                        if (roadIndex < (worldIndex < worldCount ? 12 : roadCount) && roadMovable == true) {
                            roadIndex++;

                        }
                    }
                }
            }


        }



    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import J2ME.Emu;
import J2ME.Play;
import billing.BillingStub;

/**
 * The activation screen (code 12) and its requests against the billing stand-in (stubs/). Behind
 * the splash, check 7 (isChecksum7Invalid, first thing in setRequest) throws on the player's
 * "activate" key, so the screen never sends a request; the exception also ends MicroEmulator's
 * event thread, so no later key or paint reaches the program. The tests show that, then start the
 * request the screen has prepared, as sendRequest does after its check, to run PageFetcher, the
 * stand-in's answers and the screen's handling of them; later keys go to the screen directly.
 */
@RunWith(Emu.class)
public class PaymentTest {

    /**
     * Home menu, then code 12 as the menu's new game opens it when loadSave() says not activated,
     * then "activate" (-6), which check 7 stops.
     */
    private static PaymentScreen activate() {
        Play.toHomeMenu();
        GameHost.instance.showScreen(12);
        Play.waitScreen(PaymentScreen.class, 10);
        PaymentScreen screen = (PaymentScreen) Play.screen();
        Emu.key(-6);
        return screen;
    }

    private static void waitState(final PaymentScreen screen, final int state) {
        new Play() {
            protected boolean done() {
                return state(screen) == state;
            }
        }.within(100, "payment state " + state);
    }

    private static int state(PaymentScreen screen) {
        return ((Byte) Play.field(screen, "state")).intValue();
    }

    /** The screen's prepared request, sent as sendRequest sends it after its check. */
    private static void send(PaymentScreen screen, String url) {
        ((PageFetcher) Play.field(screen, "fetcher")).fetch(url, 180000L, 3, screen);
    }

    @Test
    public void offerCancelsHomeActivateStopsAtCheck7AndServerDownIsBusy() throws Exception {
        Play.toHomeMenu();
        GameHost.instance.showScreen(12);
        Play.waitScreen(PaymentScreen.class, 10);
        PaymentScreen screen = (PaymentScreen) Play.screen();
        Emu.frames(2);
        assertEquals(1, state(screen));
        assertTrue(((Integer) Play.field(screen, "lineCount")).intValue() > 0);
        Emu.key(-7);
        Play.waitScreen(MenuScreen.class, 10);

        GameHost.instance.showScreen(12);
        assertSame(screen, Play.screen());
        Emu.key(-6);
        Emu.frames(10);
        assertEquals(0, state(screen));
        assertNull(Play.field(screen, "returnUrl"));
        assertEquals(Thread.State.NEW, ((PageFetcher) Play.field(screen, "fetcher")).getState());

        // A gateway address with no path fails before any connection; the screen hears of it.
        new PageFetcher().fetch("http://wap.example.com", 180000L, 3, screen);
        waitState(screen, 27);
        screen.setState((byte) 0);

        BillingStub down = new BillingStub(0);
        down.close();
        send(screen, "http://127.0.0.1:" + down.port() + "/info");
        waitState(screen, 27);
        screen.onKey(-7);
        Play.waitScreen(MenuScreen.class, 10);
    }

    @Test
    public void standInsOfferShowsAndItsUnpaidAnswerEndsBusyBackAtTheOffer() throws Exception {
        String info = GameHost.instance.midlet.getAppProperty("URLInfo");
        String byHand = "http://127.0.0.1:" + BillingStub.PORT;
        assertTrue(info, info.startsWith(byHand + "/"));
        BillingStub stub = new BillingStub(0);
        try {
            String base = "http://127.0.0.1:" + stub.port();
            PaymentScreen screen = activate();
            send(screen, base + info.substring(byHand.length()));
            waitState(screen, 30);
            assertEquals(1, stub.requests);
            assertEquals(BillingStub.OFFER + "~~" + BillingStub.NOTE, Play.field(screen, "responseText"));
            assertEquals(base + "/pay", Play.field(screen, "payUrl"));
            String order = (String) Play.field(screen, "orderId");
            assertEquals(base + "/order?id=1", order);

            // The pay step of onKey's state 30 for a pay URL outside the pay centre.
            PageFetcher pay = new PageFetcher();
            pay.setExpected("OK");
            pay.fetch(order + "&statusCode=8888", 180000L, 3, screen);
            waitState(screen, 27);
            assertEquals(3, stub.requests);
            screen.onKey(-7);
            assertEquals(30, state(screen));
            assertEquals(Play.field(screen, "fullText"), Play.field(screen, "responseText"));
        } finally {
            stub.close();
        }
    }
}

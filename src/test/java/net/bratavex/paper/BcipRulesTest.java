package net.bratavex.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: picking, session size, enforcement and the menu. */
class BcipRulesTest extends ServerTest {

    @Test
    void pickingRefusesTakenRoleWhileOthersAreFree() {
        // Alice holds Break Blocks through set, so Bob's click on it is refused and his picker
        // reopens with the two roles still free.
        play("join Alice op", "join Bob", "join Carol", "Alice /bcip start 3", "Alice /bcip set Alice break");
        String out = play("Bob click 2");
        has(out, "[Bob] [BCIP] Someone already took Break Blocks.", "[Bob] menu open: BCIP — Pick your role | 2 Place Blocks | 4 Combat");
        lacks(out, "Bob chose");
    }

    @Test
    void pickingRemovesRoleFromOtherOffersThenSharesOnceAllAreTaken() {
        play("join Alice op", "join Bob", "join Carol", "Alice /bcip start 2");
        // Three players share two roles: once Alice takes Break Blocks the others see only Place
        // Blocks. After Bob takes that, nothing is free, so Carol may share it.
        has(play("Alice click 2"), "[Bob] menu open: BCIP — Pick your role | 2 Place Blocks",
                "[Carol] menu open: BCIP — Pick your role | 2 Place Blocks");
        play("Bob click 2");
        has(play("Carol click 2"), "Carol chose: Place Blocks");
    }

    @Test
    void sessionLetsLateJoinerShareWhenEveryRoleIsTaken() {
        play("join Ann op", "join Ben", "join Cat", "join Dan", "Ann /bcip set Ann break", "Ann /bcip set Ben place",
                "Ann /bcip set Cat combat", "Ann /bcip set Dan interact");
        // Eve is a fifth player with all four roles held, so she is told to share and sees every
        // role at slots 1, 3, 5 and 7.
        has(play("join Eve"), "[Eve] [BCIP] All roles are taken — pick one to share.",
                "[Eve] menu open: BCIP — Pick your role | 1 Break Blocks | 3 Place Blocks | 5 Combat | 7 Interact");
        has(play("Eve click 1"), "Eve chose: Break Blocks");
    }

    @Test
    void sessionPausesWhenFewerThanTwoAreLeft() {
        play("join Alice op", "join Bob", "Alice /bcip start");
        has(play("quit Bob"), "Not enough players left — session paused.", "[Alice] menu closed");
        has(play("Alice /bcip status"), "Session: not started");
    }

    @Test
    void enforcementLeavesRolesOutOfPlayFreeToAll() {
        play("join Alice op", "join Bob", "Alice /bcip start 2");
        String out = play("Bob hit Alice", "Bob use Alice", "Bob use 0 0 0");
        // In a two-role session Combat and Interact are out of play, so Bob's hits and uses go
        // through although he holds no role.
        has(out, "hit Alice: went through", "use Alice: went through", "use 0 0 0 on STONE: went through");
        lacks(out, "You don't have");
    }

    @Test
    void enforcementOfRightClicksNeedsInteractOnInteractiveBlocksAndPlaceWithABlockInHand() {
        play("join Alice op", "join Bob", "Alice place CHEST 0 1 0", "Alice /bcip start 4", "Alice click 1");
        // Alice holds Break Blocks, and right-clicking a chest needs Interact even with stone in
        // hand.
        has(play("Alice use 0 1 0 STONE"), "You don't have the Interact role.", "use 0 1 0 STONE on CHEST: cancelled");
        // On plain stone, a stick or an empty hand is no place attempt, so it goes through.
        has(play("Alice use 0 0 0 STICK", "Alice use 0 0 0"), "use 0 0 0 STICK on STONE: went through", "use 0 0 0 on STONE: went through");
        // A placeable block in hand counts as placing, which Alice lacks.
        has(play("Alice use 0 0 0 DIRT"), "use 0 0 0 DIRT on STONE: cancelled");
    }

    @Test
    void enforcementWarnsAtMostOnceEveryOneAndAHalfSeconds() throws InterruptedException {
        play("join Alice op", "join Bob", "Alice /bcip start 2", "Bob click 4");
        // Two refused breaks in one play call fall within the 1.5 seconds and give one warning.
        // After 1.6 seconds the next refusal warns again.
        assertEquals(1, count(play("Bob break 0 0 0", "Bob break 0 0 1"), "You don't have"));
        Thread.sleep(1600);
        has(play("Bob break 0 0 0"), "You don't have the Break Blocks role.");
    }

    @Test
    void menusThePluginReplacesOrClosesDoNotCountAsWalkingAway() {
        play("join Alice op", "join Bob", "join Carol", "Alice /bcip start 3");
        // Each of these steps closes or replaces pickers itself, and none of them may set off the
        // walk-away warning.
        lacks(play("Alice click 2", "Alice /bcip reopen", "Alice /bcip set Bob combat", "Alice /bcip stop"),
                "You have to pick a role first.");
    }
}

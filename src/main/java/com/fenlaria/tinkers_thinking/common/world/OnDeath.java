/*
 * Keeps a player from dying when a lethal hit comes from a source outside the
 * DamageTypeTags.f_268630_ tag and outside Tinkers' bleeding damage. The first check, which needs
 * the SculkStruggle modifier and the sculk_power effect, cancels the death and adds last_effort.
 * The second check cancels every death while last_effort is present.
 */
package com.fenlaria.tinkers_thinking.common.world;

import com.fenlaria.tinkers_thinking.common.library.FindBySlot;
import com.fenlaria.tinkers_thinking.common.modifer.ModModifiers;
import com.fenlaria.tinkers_thinking.common.things.effect.ModEffects;

import java.util.Objects;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import slimeknights.tconstruct.common.TinkerDamageTypes;

@Mod.EventBusSubscriber(modid = "tinkers_thinking", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnDeath implements FindBySlot
{

	@SubscribeEvent
	public void onLivingDying(LivingDeathEvent event) {
		LivingEntity living = event.getEntity();
		if (living instanceof Player player) {
            // Deaths from a source in the tag or from BLEEDING are never cancelled here.
            if(!event.getSource().m_269533_(DamageTypeTags.f_268630_)&&!event.getSource().m_276093_(TinkerDamageTypes.BLEEDING)){
                // A level of 0 fails the first check, so without the modifier only an existing
                // last_effort can save the player.
                int modifierLevel = getItemModifierLevel(player,ModModifiers.SculkStruggle.getId());
                // first lethal hit with sculk power: survive and start the last effort
                if (player.m_21023_(ModEffects.sculk_power.get())&&modifierLevel>0&&!player.m_21023_(ModEffects.last_effort.get())) {
                    event.setCanceled(true);
                    player.m_21153_(1);
                    // The duration grows with the level, so level 2 gives 90+30*2 = 150 ticks at
                    // amplifier 1.
                    player.m_7292_(new MobEffectInstance(ModEffects.last_effort.get(), (90+30*modifierLevel),1));
                }
                // while the last effort lasts the player cannot die; a level 0 effect is raised to level 1
                if(player.m_21023_(ModEffects.last_effort.get())){
                    event.setCanceled(true);
                    player.m_21153_(1);
                    // Only an amplifier-0 instance is replaced; the instance added above already
                    // has amplifier 1.
                    if(Objects.requireNonNull(player.m_21124_(ModEffects.last_effort.get())).m_19564_()==0){
                        int duration = Objects.requireNonNull(player.m_21124_(ModEffects.last_effort.get())).m_19557_();
                        // The new instance keeps the duration of the current effect, so
                        // only the level changes.
                        player.m_7292_(new MobEffectInstance(ModEffects.last_effort.get(), duration,1));
                    }
                }
            }
		}
	}

}

package com.dallevan.app;

public final class R {

  private R() {}
  public static final class color {

        private color() {}
      public static int mango_background = 2130903052;
    
  }

  public static final class drawable {

        private drawable() {}
      public static int auth_hero_living_room = 2131034113;
    
        public static int avatar_alien = 2131034114;
    
        public static int avatar_astronaut = 2131034115;
    
        public static int avatar_cat = 2131034116;
    
        public static int avatar_dog = 2131034117;
    
        public static int avatar_dragon = 2131034118;
    
        public static int avatar_fox = 2131034119;
    
        public static int avatar_frog = 2131034120;
    
        public static int avatar_ghost = 2131034121;
    
        public static int avatar_lion = 2131034122;
    
        public static int avatar_octopus = 2131034123;
    
        public static int avatar_owl = 2131034124;
    
        public static int avatar_panda = 2131034125;
    
        public static int avatar_penguin = 2131034126;
    
        public static int avatar_raccoon = 2131034127;
    
        public static int avatar_retro_tv = 2131034128;
    
        public static int avatar_robot = 2131034129;
    
        public static int banner = 2131034130;
    
        public static int logo_arctv = 2131034218;
    
        public static int subtitle_preview_scene = 2131034232;
    
  }

  public static final class mipmap {

        private mipmap() {}
      public static int ic_launcher = 2131361792;
    
        public static int ic_launcher_background = 2131361793;
    
        public static int ic_launcher_foreground = 2131361794;
    
        public static int ic_launcher_round = 2131361795;
    
  }

  public static final class raw {

        private raw() {}
      public static int ui_back_sound = 2131492864;
    
        public static int ui_click_sound = 2131492865;
    
        public static int ui_nav_sound = 2131492866;
    
  }

  public static final class string {

        private string() {}
      public static int app_name = 2131558401;
    
  }

  public static final class style {

        private style() {}
      public static int Theme_DalleVan = 2131623983;
    
  }

  public static final class xml {

        private xml() {}
      public static int file_paths = 2131755008;
    
  }
}

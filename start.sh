#!/usr/bin/env bash
# The start command: CubeMasterActivity under Robolectric with the game-servers stand-in, the engine's
# requests and the user's taps read from standard input (see README).
# Usage: bash start.sh [DATA_DIR] < REQUESTS
set -euo pipefail
cd "$(dirname "$0")"
data="${1:-src/test/resources/gameservers}"
mvn -q -B -ntp test-compile >&2
exec java -Drobolectric.logging=stderr -Dgameservers.data="$data" @target/start.args com.linecorp.LGCMM.GameConsole
